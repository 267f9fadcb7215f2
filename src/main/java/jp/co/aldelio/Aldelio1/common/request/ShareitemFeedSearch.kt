/*
 * Builds the feed search request: the constructor stores the search settings, and load turns them
 * into string parameters on top of the base map from Request.
 */
package jp.co.aldelio.Aldelio1.common.request

class ShareitemFeedSearch(category:Int, searchText:String, filter:Int, order:Int, offset:Int):Request() {

    //// ここで使う変数
    var category: Int
    var searchText:String
    var filter:Int
    var order: Int
    var offset: Int

    init {
        this.category = category
        this.searchText = searchText
        this.filter = filter
        this.order = order
        this.offset = offset
    }

    /**
     * apiの"category_id"に渡すcategory数字
     */
    var categoryId:Int = this.category

    init {
        apiUrl = "/v2/customer/shareitem/feed/search"
    }

    var limit:Int = 20

    /**
     * load reads categoryId, not category. categoryId copied category when the object was built,
     * so changing category afterwards does not change what is sent.
     */
    override fun load(): Map<String, String> {
        val loadArr = super.load() as MutableMap<String, String>

        /// category設定
        if (this.categoryId == 0) {
            // Category 0 is sent as "all", while any other value, for example 5, is sent as "5".
            loadArr["category_id"] = "all"
        } else {
            loadArr["category_id"] = this.categoryId.toString()
        }

        /// 検索ワード有りの場合
        if(this.searchText != "")
            // An empty search text leaves q out of the map entirely rather than sending it blank.
            loadArr["q"] = this.searchText

        /// 商品の状況を受け取る（在庫切れ商品のフィルター）
        loadArr["onstock"] = this.filter.toString()
        /// 並び替えフィルターを受け取る
        loadArr["order"] = this.order.toString()
        /// 商品を20件ずつ取得する
        loadArr["offset"] = this.offset.toString()
        loadArr["limit"] = this.limit.toString()


        return loadArr
    }

}
