/*
 * Stand-in for DataTransform of com.github.tommykw:TagView (not served): turns a tag item into the
 * text the tag view shows. The tag view itself is the app's own com.bribeno.android.views.TagView.
 */
package com.github.tommykw.tagview

interface DataTransform<T> {
    fun transfer(item: T): String
}
