package com.galtara.afrocomix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown once, on the first launch: a few pages introducing the app, then on to the main screen.
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        final String[] titles = getResources().getStringArray(R.array.onboarding_titles);
        final String[] messages = getResources().getStringArray(R.array.onboarding_messages);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new ExpandingViewPagerTransformer());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.onboarding_page, container, false);
                ((TextView) page.findViewById(R.id.titleTV)).setText(titles[position]);
                ((TextView) page.findViewById(R.id.messageTV)).setText(messages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        findViewById(R.id.startBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OnboardingActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
