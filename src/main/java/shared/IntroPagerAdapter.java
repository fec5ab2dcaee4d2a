/*
 * Pager adapter whose pages mirror the shared item list. Each item becomes a centred 28-size
 * TextView showing its "title". The view is added to the container on instantiate and removed on
 * destroy.
 */
package shared;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A page for each introduction item, showing its title.
 */
public final class IntroPagerAdapter extends PagerAdapter {
    public final List items;

    public IntroPagerAdapter(List items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // The count reads the list on every call, so it follows items that are added to it later.
        return items.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setGravity(Gravity.CENTER);
        page.setTextSize(28);
        // Each item must be a JsonObject with a string "title".
        page.setText(((JsonObject) items.get(position)).get("title").getAsString());
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public final boolean isViewFromObject(View view, Object page) {
        // The page key returned by instantiateItem is the view itself, so identity comparison
        // matches them.
        return view == page;
    }
}
