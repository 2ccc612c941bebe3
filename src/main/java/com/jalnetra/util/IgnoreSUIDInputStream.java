package com.jalnetra.util;

import android.util.Log;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

@UserClass
public class IgnoreSUIDInputStream extends ObjectInputStream {

    public IgnoreSUIDInputStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * On a serialVersionUID mismatch, returns the local class descriptor so reading goes on
     * instead of rejecting the class; the stream data is then read against the local fields.
     */
    @MethodMetadata(method = 7303399975419492060L)
    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        // Obtain class descriptor of serialized data as new descriptor
        ObjectStreamClass newClassDesc = super.readClassDescriptor();

        // Get local class for this descriptor
        Class localClass;
        try {
            localClass = Class.forName(newClassDesc.getName());
        } catch (ClassNotFoundException e) {
            localClass = null;
        }
        if (localClass == null) {
            // Can not find local class, so no SUID to check/update
            Log.i("No local class for ", newClassDesc.getName());
            return newClassDesc;
        }

        // Get descriptor for this local class
        ObjectStreamClass localClassDesc = ObjectStreamClass.lookup(localClass);
        // lookup() gives null for classes that are not Serializable.
        if (localClassDesc == null) {
            // No descriptor for the local class, keep the stream's descriptor
            return newClassDesc;
        }

        // Get serial version UID of local class
        long localClassUID = localClassDesc.getSerialVersionUID();

        // Check if serial version UID matches input data
        long newClassDescUID = newClassDesc.getSerialVersionUID();
        if (newClassDescUID != localClassUID) {
            return localClassDesc;
        }
        return newClassDesc;
    }

}
