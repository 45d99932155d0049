/*
 * Returns a new GoogleAuthClientImpl on every call, exposed only as the GoogleAuthClient
 * interface.
 */
package io.zaltabex.di

import io.zaltabex.data.source.auth.GoogleAuthClientImpl
import io.zaltabex.domain.firebase.interfaces.GoogleAuthClient

fun provideGoogleAuthClient(): GoogleAuthClient = GoogleAuthClientImpl()
