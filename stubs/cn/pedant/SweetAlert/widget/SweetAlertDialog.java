// Stand-in for the SweetAlert library's dialog (no build with this package and these members is
// served): a plain dialog with a title (android.R.id.text1), a content text (text2) and confirm,
// cancel and neutral buttons (button1, button2, button3). A button without a listener cancels it.
package cn.pedant.SweetAlert.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int SUCCESS_TYPE = 2;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView mTitle, mContent;
    private final Button mConfirm, mCancel, mNeutral;
    private OnSweetClickListener mConfirmListener, mCancelListener, mNeutralListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The title and content use android.R ids here, unlike the library, whose dialog is
        // inflated from its own layout and ids.
        mTitle = addText(layout, android.R.id.text1, 20);
        mContent = addText(layout, android.R.id.text2, 14);
        LinearLayout buttons = new LinearLayout(context);
        mCancel = addButton(buttons, android.R.id.button2);
        mNeutral = addButton(buttons, android.R.id.button3);
        mConfirm = addButton(buttons, android.R.id.button1);
        mCancel.setVisibility(View.GONE);
        mNeutral.setVisibility(View.GONE);
        layout.addView(buttons);
        setContentView(layout);
        changeAlertType(alertType);
    }

    private TextView addText(LinearLayout layout, int id, int size) {
        TextView text = new TextView(getContext());
        text.setId(id);
        text.setTextSize(size);
        layout.addView(text);
        return text;
    }

    private Button addButton(LinearLayout layout, int id) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnSweetClickListener listener = view == mConfirm ? mConfirmListener
                        : view == mCancel ? mCancelListener : mNeutralListener;
                if (listener != null) {
                    listener.onClick(SweetAlertDialog.this);
                } else {
                    // A button with no listener calls cancel(), which also runs any
                    // OnCancelListener; the library dismisses with an animation instead.
                    cancel();
                }
            }
        });
        layout.addView(button);
        return button;
    }

    /** The success type marks the title with a check. */
    public void changeAlertType(int alertType) {
        // Only a drawable on the title changes here; the library shows its own animated icon for
        // each type.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(alertType == SUCCESS_TYPE
                ? android.R.drawable.checkbox_on_background : 0, 0, 0, 0);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContent.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancel.setText(text);
        return this;
    }

    public SweetAlertDialog setNeutralText(String text) {
        mNeutral.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog showNeutralButton(boolean show) {
        mNeutral.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public SweetAlertDialog setNeutralClickListener(OnSweetClickListener listener) {
        mNeutralListener = listener;
        return this;
    }
}
