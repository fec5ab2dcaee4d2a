/*
 * One class serves as three roles, chosen by index. check ignores the index and always validates a
 * birth month. Retrofit answers for 6 pick the support chat's page. Answers for 7 fill the
 * introduction's items and bind its views and pager, then register this object as the pager's
 * listener. The page callbacks therefore need index 7, and onPageSelected needs introItems and the
 * text views set, which only a successful answer does. Failed or empty answers share onFailure's
 * fallback.
 */
package shared;

import android.app.Activity;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melretra.talasea.GoftinoSupportActivity;
import com.melretra.talasea.IntroductionActivity;
import com.melretra.talasea.R;

import inputs.InputCheck;
import inputs.InputFields;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 1: the birth month check of the verification form; 6: the support chat's panel answer;
 * 7: the introduction's answer, which binds its views, and then its pages' listener.
 */
public final class IndexedCallback implements Callback<JsonObject>, InputCheck, ViewPager.OnPageChangeListener {
    public final int index;
    public final Activity activity;

    public IndexedCallback(int index, Activity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final String check(String value) {
        // The value goes through InputFields.number before the month test; a rejected value
        // returns the birthdate error text.
        return InputFields.isBirthMonth(InputFields.number(value)) ? null : activity.getString(R.string.err_birthdate);
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // An HTTP error or an empty body is passed to onFailure with a null Throwable, so both
        // kinds of failure get the same fallback.
        if (!response.isSuccessful() || response.body() == null) {
            onFailure(call, null);
        } else if (index == 6) {
            GoftinoSupportActivity chat = (GoftinoSupportActivity) activity;
            JsonElement panel = response.body().get("panel");
            // A missing "panel" or one equal to chatTag loads chatUrl; any other panel loads
            // widgetUrl.
            boolean goftino = panel == null || chat.chatTag.equals(panel.getAsString());
            chat.webView.loadUrl(goftino ? chat.chatUrl : chat.widgetUrl);
        } else if (index == 7) {
            IntroductionActivity intro = (IntroductionActivity) activity;
            JsonArray items = response.body().getAsJsonArray("items");
            // Each answer replaces the list rather than appending to it.
            intro.introItems = new ArrayList();
            for (JsonElement item : items) {
                intro.introItems.add(item.getAsJsonObject());
            }
            // The views are bound only here, so onPageSelected must not run before a successful
            // answer.
            intro.viewPager = intro.findViewById(R.id.viewPager);
            intro.tabLayout = intro.findViewById(R.id.tabLayout);
            intro.titleText = intro.findViewById(R.id.titleText);
            intro.descriptionText = intro.findViewById(R.id.descriptionText);
            intro.pagerAdapter = new IntroPagerAdapter(intro.introItems);
            intro.viewPager.setAdapter(intro.pagerAdapter);
            intro.tabLayout.setupWithViewPager(intro.viewPager);
            // Registering this object keeps the title and description in step with swipes.
            intro.viewPager.addOnPageChangeListener(this);
            // Fills the texts for the page already showing, because no selection event fires for
            // it.
            onPageSelected(intro.viewPager.getCurrentItem());
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        // Both the error path and the empty-answer path from onResponse end here; Throwable may be
        // null.
        if (index == 6) {
            // The chat panel is the default one when the server doesn't say.
            GoftinoSupportActivity chat = (GoftinoSupportActivity) activity;
            chat.webView.loadUrl(chat.chatUrl);
        } else if (index == 7) {
            Toast.makeText(activity, R.string.intro_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the fraction of the current scroll, 0 up to 1, on the activity.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ((IntroductionActivity) activity).scrollOffset = positionOffset;
    }

    @Override
    public final void onPageSelected(int position) {
        IntroductionActivity intro = (IntroductionActivity) activity;
        // Positions past the item list leave the texts unchanged.
        if (position < intro.introItems.size()) {
            JsonObject item = (JsonObject) intro.introItems.get(position);
            intro.titleText.setText(item.get("title").getAsString());
            intro.descriptionText.setText(item.get("description").getAsString());
        }
    }

    /**
     * Required by the page-change interface; scroll state changes need no action here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
