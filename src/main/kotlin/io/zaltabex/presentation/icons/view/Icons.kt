/*
 * Declares a public singleton object with no body or members.
 */
package io.zaltabex.presentation.icons.view

public object Icons
