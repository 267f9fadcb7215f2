/*
 * Names the two message roles, seller and buyer, and is Serializable for Java serialization.
 */
package jp.co.aldelio.Aldelio1.profile.message

import java.io.Serializable

enum class MessageType : Serializable {
    SELLER, BUYER
}
