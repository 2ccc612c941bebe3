/*
 * Shows a dialog through a DialogFragment while letting a plain object supply the dialog and react
 * to it. show stores the activity, creates a MyDialogFragment0, links it back to this instance
 * through init, and hands it to the activity's fragment manager. The fragment then forwards dialog
 * creation, cancellation and dismissal to the protected hooks here, which subclasses override.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;

@UserClass
public class ModalDialog {

    @MethodMetadata(method = -926466784892744852L)
    protected void onCancel(DialogInterface dialog) {}

    @MethodMetadata(method = 2111069509524586016L)
    protected void onDismiss(DialogInterface dialog) {}

    @MethodMetadata(method = 4510919048227589760L)
    protected Dialog onCreateDialog(Bundle savedInstanceState) {

        return null;
    }


    @FieldMetadata(field = -1032591796276423465L)
    protected Activity activity;

    @UserClass
    public static class MyDialogFragment0 extends DialogFragment {

        @FieldMetadata(field = -3724222437610566176L)
        private ModalDialog fragment;

        public MyDialogFragment0() {}

        /**
         * Must run before the fragment is shown. A fragment rebuilt by the framework through the
         * no-argument constructor has no link, so each callback then falls back to DialogFragment
         * behavior alone.
         */
        public void init(ModalDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (fragment != null) {
                fragment.onDismiss(dialog);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (fragment != null) {
                fragment.onCancel(dialog);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (fragment != null) {
                return fragment.onCreateDialog(savedInstanceState);
            } else {
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }

    public void show(Activity activity) {
        this.activity = activity;
        final MyDialogFragment0 fragment = new MyDialogFragment0();
        fragment.init(this);
        // The tag is the runtime class name, so each subclass is shown under its own tag.
        fragment.show(activity.getFragmentManager(), getClass().getName());
    }

    @MethodMetadata(method = 397443151238457600L)
    protected Activity getActivity() {
        return activity;
    }
}
