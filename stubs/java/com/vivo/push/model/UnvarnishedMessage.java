/*
 * A plain stand-in for vivo push (com.vivo.push) in this build, with only what the app uses: the type of a
 * pass-through message as OpenClientPushMessageReceiver.onTransmissionMessage gets it (the app reads none of its
 * members). No push server exists here.
 */
package com.vivo.push.model;

public class UnvarnishedMessage {
}
