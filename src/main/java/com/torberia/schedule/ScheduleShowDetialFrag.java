/*
 * Pages through the courses passed in the hosting activity's intent, one
 * ScheduleShowDetialItemFrag per course. onCreateView reads the course list, section and
 * day-of-week extras under TimeTableView's keys. It builds every page fragment up front with the
 * same section and day, then hands the list to a FragmentPagerAdapter that uses this fragment's
 * child fragment manager.
 */
package com.torberia.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberia.bus.main.R;
import com.torberia.schedule.model.TimeTableView;
import com.torberia.schedule.model.Course;

import java.util.ArrayList;
import java.util.List;

public class ScheduleShowDetialFrag extends Fragment {


    ArrayList<Course> courses = new ArrayList<>();
    int section;
    int dayOfWeek;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule_show_detial, container, false);
        ViewPager viewPager = (ViewPager)view.findViewById(R.id.schDetial_viewPager);

        // The dimension is already converted to pixels and is used as is.
        viewPager.setPageMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.course_detialitem_pagemargin));
        // Keeps up to three pages on each side of the current one alive, so swiping between nearby
        // courses does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);

        courses = (ArrayList<Course>)getActivity().getIntent().getSerializableExtra(TimeTableView.LESSON_EXTRA);
        // Missing section or day extras fall back to 0.
        section = getActivity().getIntent().getIntExtra(TimeTableView.SECTION_EXTRA,0);
        dayOfWeek = getActivity().getIntent().getIntExtra(TimeTableView.DAY_OF_WEEK_EXTRA,0);
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i=0; i < courses.size(); i++){
            fragments.add(ScheduleShowDetialItemFrag.newInstance(courses.get(i), section, dayOfWeek));
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new ScheduleDetialAdapter(getChildFragmentManager(), fragments));


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 10.3 dp gives 20.6
     * + 0.5 = 21.1, which becomes 21.
     */
    public  int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * getItem only returns the prebuilt fragments. FragmentPagerAdapter calls it only when its
     * fragment manager holds no fragment for that position yet.
     */
    public class ScheduleDetialAdapter extends FragmentPagerAdapter {

        protected List<Fragment> fragments;

        public ScheduleDetialAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
