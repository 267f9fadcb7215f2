/*
 * Each ImageItem holds one of these in its type field.
 */
package jp.co.aldelio.Aldelio1.paykeshare.ship

/**
 * States of an image slot: a filled image, the gray and red prompts that open the scanner, and an
 * empty slot.
 */
enum class ImageItemType {
    IMAGE,
    GRAY,
    RED,
    EMPTY
}
