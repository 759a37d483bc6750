/*
 * bind installs a long-press handler on a view. The listener's showPopupList can veto the popup;
 * otherwise a list dialog of the given items opens, and onPopupListClick receives the chosen
 * item's position. The context passed at construction builds every dialog.
 */
package com.android.rpa.user;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

/**
 * Shows a list of items for a bound view on a long press and reports the chosen position.
 */
public class PopupList {
    private Context mContext;

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    public PopupList(Context context) {
        mContext = context;
    }

    public void bind(final View anchorView, final List<String> popupItemList, final PopupListListener popupListListener) {
        anchorView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A veto returns false, so the long press is not consumed and other handling can
                // proceed; the context position is always 0.
                if (!popupListListener.showPopupList(v, v, 0)) return false;
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setItems(popupItemList.toArray(new String[0]), (d, position) -> popupListListener.onPopupListClick(v, 0, position))
                        .create();
                // From Android O, a dialog from a non-Activity context needs the overlay window
                // type to be shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(mContext instanceof android.app.Activity)) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                dialog.show();
                return true;
            }
        });
    }
}
