/*
 * Each create call returns a new FragmentAnimator.
 */
package io.nn.neun

object AnimatorProvider {
    fun create() = FragmentAnimator()
}
