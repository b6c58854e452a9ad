// Stand-in for Scarlet (com.tinder.scarlet), whose 0.2 API the voice kit calls and which no registry
// serves: only the members that the kit calls.
package com.tinder.scarlet

/**
 * Whether a socket's lifecycle wants it open (Started), closed for now (Stopped) or for good (Completed).
 */
enum class LifecycleState {
    Started,
    Stopped,
    Completed
}
