// Stand-in for the androidx library (only Google's repository serves it), not part of the app: called members only.
package androidx.activity.result.contract

import androidx.activity.ComponentActivity

/** Stand-in for androidx.activity.result.contract.ActivityResultContract: the permission contracts only. */
abstract class ActivityResultContract<I, O> {
    internal abstract fun permissions(input: I): Array<String>
    internal abstract fun parseResult(names: Array<String>, grants: IntArray): O
}

/** Stand-in for androidx.activity.result.contract.ActivityResultContracts. */
class ActivityResultContracts {
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun permissions(input: String) = arrayOf(input)
        override fun parseResult(names: Array<String>, grants: IntArray) = ComponentActivity.granted(grants, 0)
    }

    class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
        override fun permissions(input: Array<String>) = input
        override fun parseResult(names: Array<String>, grants: IntArray) =
            names.indices.associate { names[it] to ComponentActivity.granted(grants, it) }
    }
}
