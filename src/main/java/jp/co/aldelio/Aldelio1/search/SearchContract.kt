/*
 * Callbacks for a submitted query and for a tapped suggestion.
 */
package jp.co.aldelio.Aldelio1.search

interface SearchContract {
    interface View {
        fun onQuerySubmit(query: String)
    }

    interface AdapterOutput {
        fun onQueryClicked(query: String)
    }
}
