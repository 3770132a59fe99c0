/*
 * Wraps one string as an AnnotationMarker, with data-class value equality.
 */
package unnamed

data class StringAnnotation(@JvmField val value: String) : AnnotationMarker
