@file:JvmName("StandinEdgeToEdge")

package androidx.activity

/** Stand-in for androidx.activity.enableEdgeToEdge: the hosted content already draws edge to edge. */
fun ComponentActivity.enableEdgeToEdge() {}
