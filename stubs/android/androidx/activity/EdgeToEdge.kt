// Stand-in for the androidx library (only Google's repository serves it), not part of the app: called members only.
@file:JvmName("StandinEdgeToEdge")

package androidx.activity

/** Stand-in for androidx.activity.enableEdgeToEdge: the hosted content already draws edge to edge. */
fun ComponentActivity.enableEdgeToEdge() {}
