/*
 * An outgoing packet with no body: both constructors ignore their input, writeTo writes nothing,
 * and isEmpty reports false.
 */
package com.jalrorel.sdk.android;

import java.io.DataOutputStream;

public final class EmptyMessage extends OutgoingPacket {
    public EmptyMessage() {
    }

    public EmptyMessage( byte b ) {
    }

    @Override
    public final void writeTo( DataOutputStream os ) {
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }
}
