/*
 * Binds circle types to rows that each hold one CheckedTextView, and remembers the selected type
 * for the caller. A row whose item has selected set is checked and gets the focus background.
 * Every other row gets the normal background.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.ContextListAdapter;
import com.ralrenex.mobile.entitys.CircleTypeEntity;

import java.util.List;

/**
 * <p>
 * 社区圈子类型适配器
 * </p>
 */
public class CircleTypeAdapter extends ContextListAdapter<CircleTypeEntity> {

    /**
     * Last item with selected set that getView bound. It stays null until such a row is drawn, and
     * it is only updated while rows are being bound.
     */
    private CircleTypeEntity selectedType;

    public CircleTypeAdapter(Context context, List<CircleTypeEntity> objs) {
        super(context, objs);
    }

    public CircleTypeEntity getSelectedType() {
        return selectedType;
    }

    @Override
    public View getView(Context context, View convertView, int position, List<CircleTypeEntity> objs) {
        CheckedTextView textView = null;
        // The CheckedTextView is stored as the row's tag, so recycled rows skip findViewById. A
        // non-null convertView must come from this layout, or the cast fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_create_circle_type, null);
            textView = convertView.findViewById(R.id.action_circle_type_name);
            convertView.setTag(textView);
        } else {
            textView = (CheckedTextView) convertView.getTag();
        }
        CircleTypeEntity item = objs.get(position);
        // Only a selected item overwrites selectedType, so an unselected row never clears it.
        if (item.selected) {
            selectedType = item;
        }

        textView.setText(item.name);
        textView.setChecked(item.selected);
        convertView.setBackgroundResource(item.selected ? R.drawable.bg_circle_type_selector_focus :
                R.drawable.bg_circle_type_selector_normal);

        return convertView;
    }
}
