/*
 * Declares the News_GetImage class, which has no fields or methods.
 */
package com.torberia.news;

public class News_GetImage {
}
