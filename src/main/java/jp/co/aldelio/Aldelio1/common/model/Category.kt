/*
 * Serializable pair of id and name, with data-class equality and a custom toString.
 */
package jp.co.aldelio.Aldelio1.common.model

import java.io.Serializable

data class Category
constructor(val id: String, val name: String) : Serializable {
    override fun toString(): String {
        return "id: " + id + " name: " + name
    }
}
