/*
 * Loads a list of items for one station id and hands them to a view. load builds a TrainKey from
 * the station id and fetches through the api on the io scheduler. It then converts the response
 * with the item mapper and delivers the result on the main-thread scheduler. On success the shared
 * items list is refilled and shown; on error the view is asked for its error state. saveState and
 * restoreState carry that list through a ValueBundle, and cancel stops the fetch held in
 * subscription.
 */
package com.raldatra.android.feature.from_only;

import com.raldatra.android.feature.from_only.api.FromOnlyApi;
import com.raldatra.android.feature.from_only.model.FromOnlyItemMapper;
import com.raldatra.android.feature.from_only.model.FromOnlyItemModel;
import com.raldatra.android.feature.realtime.api.TrainKey;
import com.raldatra.android.feature.realtime.api.TrainList;
import com.raldatra.android.util.bundle.ValueBundle;
import com.raldatra.android.util.scheduler.SchedulerProvider;

import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;

public class FromOnlyPresenter {
    private final SchedulerProvider scheduler;

    private final FromOnlyView view;

    private final FromOnlyItemMapper itemMapper;

    private final FromOnlyApi api;

    /**
     * Holds only the latest load's subscription; each load call replaces it and cancel acts on
     * this one alone.
     */
    Subscription subscription;

    String stationId;

    /**
     * Starts empty, so saveState stores nothing until a load succeeds or restoreState supplies a
     * list.
     */
    ArrayList<FromOnlyItemModel> items;

    public FromOnlyPresenter(FromOnlyView view, SchedulerProvider scheduler, FromOnlyApi api, FromOnlyItemMapper itemMapper, String stationId) {
        this.view = view;
        this.scheduler = scheduler;
        this.itemMapper = itemMapper;
        this.api = api;
        this.stationId = stationId;
        this.items = new ArrayList<>();
    }

    /**
     * Shared handler that each per-load subscriber forwards to. The view gets the presenter's own
     * list object in showItems, refilled in place rather than replaced.
     */
    private final SingleSubscriber<List<FromOnlyItemModel>> itemsSubscriber = new SingleSubscriber<List<FromOnlyItemModel>>() {
        @Override
        public void onSuccess(List<FromOnlyItemModel> fromOnlyItems) {
            view.showResults();
            items.clear();
            items.addAll(fromOnlyItems);
            view.showItems(items);
        }

        @Override
        public void onError(Throwable throwable) {
            view.showError();
        }
    };


    public void cancel() {
        // Null until load has run once; the check lets cancel be called before any fetch without
        // failing.
        if ((subscription != null) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void restoreState(ValueBundle bundle) {
        // When the key is absent nothing is shown, which is also the outcome after saveState ran
        // with an empty list; a stored list replaces the items field outright.
        if (bundle.contains("bundle:real_time_models")) {
            items = (ArrayList<FromOnlyItemModel>) bundle.get("bundle:real_time_models");
            view.showItems(items);
        }
    }

    public void start() {
        // Always fetches, even after restoreState has shown saved items, so those items are
        // replaced once the fetch succeeds.
        load();
    }

    public void saveState(ValueBundle bundle) {
        if (!items.isEmpty()) {
            bundle.put("bundle:real_time_models", items);
        }
    }

    public void load() {
        // Only the station id goes into the key; the second TrainKey argument is passed as null.
        TrainKey trainKey = new TrainKey(stationId, (TrainList) null);

        subscription = api
                .fetch(trainKey)
                .map(itemMapper)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new SingleSubscriber<List<FromOnlyItemModel>>() {
                    @Override
                    public void onSuccess(List<FromOnlyItemModel> fromOnlyItems) {
                        itemsSubscriber.onSuccess(fromOnlyItems);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        itemsSubscriber.onError(throwable);
                    }
                });
    }
}
