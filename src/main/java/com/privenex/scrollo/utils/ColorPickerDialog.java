/*
 * Shows a color picker made of a wheel, a saturation-value bar and an optional opacity bar inside
 * an AlertDialog. Callers set the default color, opacity mode, theme and listener before showing;
 * onCreateDialog then builds the view through createView. The OK button reads the wheel's color
 * and reports it, with the tag given to show, to a weakly held listener, while cancel only closes
 * the dialog.
 */
package com.privenex.scrollo.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.privenex.scrollo.R;
import com.privenex.taflib.ui.PersistingDialogFragment;
import com.privenex.taflib.helpers.GraphicsHelper;

import java.lang.ref.WeakReference;

public class ColorPickerDialog extends PersistingDialogFragment {
    int mDefaultColor;
    private int mTheme;
    boolean mEnableOpacity;
    ColorPicker mColorPicker;
    SVBar mSvBar;
    OpacityBar mOpacityBar;
    String mTag =  "";
    private WeakReference<OnColorSelectedListener> mOnColorSelectedListener;
    public interface OnColorSelectedListener {
        public void onColorSelected(String tag, int color);
    }

    public ColorPickerDialog() {
        init();
    }


    /**
     * With opacity off the bar is hidden and the default color's alpha is set through
     * GraphicsHelper.setColorAlpha with 1f, so the wheel starts opaque.
     */
    public void applyParams() {
        if (mEnableOpacity) {
            mOpacityBar.setVisibility(View.VISIBLE);
        }else {
            mOpacityBar.setVisibility(View.GONE);
            mDefaultColor = GraphicsHelper.setColorAlpha(mDefaultColor, 1f);

        }
    }
    public View createView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_picker,
                null);


        mColorPicker = view.findViewById(R.id.color_picker);
        mSvBar = view.findViewById(R.id.svbar);
        mOpacityBar = view.findViewById(R.id.opacitybar);

        // The bars are linked and applyParams runs before setColor, so the initial color reaches
        // every bar with any alpha adjustment already applied.
        mColorPicker.addSVBar(mSvBar);
        mColorPicker.addOpacityBar(mOpacityBar);
        applyParams();
        mColorPicker.setColor(mDefaultColor);

        return view;
    }
    public void enableOpacity(boolean enable) {
        mEnableOpacity = enable;
        // While not added the flag is simply stored and picked up later by createView.
        if (isAdded()) {
            applyParams();
        }
    }
    void init() {
        mTheme = 0;
        mEnableOpacity = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mTheme is 0 unless setStyle supplied one.
        AlertDialog.Builder builder
                = new AlertDialog.Builder(getActivity(), mTheme);

        builder.setView(createView());
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = mColorPicker.getColor();
                if (mOnColorSelectedListener != null) {
                    OnColorSelectedListener listener = mOnColorSelectedListener.get();
                    if (listener != null) {
                        listener.onColorSelected(mTag, color);
                    }
                }
            }
        });

        return builder.create();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, theme);
        mTheme = theme;
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener elsewhere or OK
        // reports nothing.
        mOnColorSelectedListener =  new WeakReference<OnColorSelectedListener>(listener);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag is kept so the listener can tell which picker produced a color; it stays empty
        // until show is called.
        mTag = tag;
        super.show(manager, tag);
    }
}
