/*
 * Supplies the 26 capital letters to a list view, one centered TextView per row. Each position
 * maps straight to an array index, so valid positions are 0 to 25.
 */
package com.beltano.txpd.user.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字母索引适配器，固定显示A到Z。
 */
public class LetterIndexAdapter extends BaseListAdapter {

    /**
     * 声明上下文对象。
     */
    private Context context;

    /**
     * 字母索引。
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * 自定义构造器。
     *
     * @param context 上下文对象。
     */
    public LetterIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return letters.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the letter string itself; for example, position 2 gives "C". A position outside
        // 0..25 throws ArrayIndexOutOfBoundsException.
        return letters[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to TextView, so convertView must be a row this adapter
        // created. Gravity is set only when a view is new, and reused views keep it.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
        }
        textView.setText(letters[position]);
        return textView;
    }
}
