/*
 * Describes the view a user acted on, with an item view and position, and hands the id text and
 * string form to the runtime.
 */
package com.jalnetra.backbone.api.objects;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.jalnetra.backbone.api.runtime.RuntimeHolder;

@Keep
public class UserActionWidget {
    private final View view;
    private final View itemView;
    private final int itemPosition;

    /**
     * Argument order is view, itemPosition, itemView, unlike the field order.
     */
    public UserActionWidget(View view,int itemPosition,View itemView){
        this.view = view;
        this.itemView = itemView;
        this.itemPosition = itemPosition;
    }

    /**
     * Unlike getViewIdText, dereferences view without a null check, so it throws when view is
     * null.
     */
    public Context getContext() {
        return view.getContext();
    }

    public View getView() {
        return view;
    }

    public String getViewIdText(){
        return view!=null ?
                RuntimeHolder.get().getViewIdText(view)
                :
                null;
    }

    public View getItemView() {
        return itemView;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    @Override
    public String toString() {
        return RuntimeHolder.get().identifier(this);
    }
}
