/*
 * Vertical, clickable button showing an icon above a label: the constructor inflates the
 * top_button_view layout into this view, then fills its image and text views from the element's
 * XML attributes.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.system.cirport.R;
import com.system.cirport.AttrIds;

/**
 * アイコンとテキストを縦に並べたボタン用のビュー。
 * イメージとテキストはXMLの属性から読み込む．
 */
public class TopButtonView extends LinearLayout {

    private ImageView iconView;
    private TextView labelView;

    public TopButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because loadAttributes looks up the inflated image and text
        // views.
        inflateLayout(context);
        loadAttributes(attrs, 0);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        iconView = findViewById(R.id.image);
        labelView = findViewById(R.id.text);

        // Index 0 of AttrIds.attrIds is read as the icon drawable and index 1 as the label, so the
        // order of that array matters.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.attrIds, defStyle, 0);

        iconView.setImageDrawable(typedArray.getDrawable(0));
        labelView.setText(typedArray.getString(1));
        typedArray.recycle();
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.top_button_view, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
    }
}
