/*
 * A login flag held in memory for the whole process.
 */
package io.nn.neun

object AppState {
    var isLoggedIn = false
}
