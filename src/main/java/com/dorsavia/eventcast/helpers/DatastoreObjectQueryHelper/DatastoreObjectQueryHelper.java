/*
 * Wraps a Realm query for one model type and keeps its results current. A base filter and an
 * optional extra filter are joined into a predicate string, which NSPredicateParser turns into
 * RealmResults, with optional sort fields. A change listener on those results reports to one
 * DatastoreObjectQueryHelperListener, which onChange calls without a null check, so it must be
 * assigned before the data changes. A "?deviceCurrentDate?" token becomes a date parameter that a
 * 500 ms timer refreshes at each minute boundary, re-running the query. filteredResults copies the
 * live results into a list, sorting directory listings by last name or keeping only notifications
 * for the current user's audiences, and stopUpdates takes down the timer, Realm listeners and poll
 * broadcast receiver.
 */
package com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorsavia.eventcast.application.EventCastApplication;
import com.dorsavia.eventcast.bucket.Datastore;
import com.dorsavia.eventcast.bucket.models.base.Audience;
import com.dorsavia.eventcast.bucket.models.base.DirectoryListing;
import com.dorsavia.eventcast.bucket.models.base.DirectoryListingPerson;
import com.dorsavia.eventcast.bucket.models.base.Notification;
import com.dorsavia.eventcast.bucket.models.base.NotificationAudience;
import com.dorsavia.eventcast.bucket.models.base.Person;
import com.dorsavia.eventcast.bucket.models.base.Poll;
import com.dorsavia.eventcast.bucket.models.special.DatastoreObject;
import com.dorsavia.eventcast.helpers.PollHelper;
import com.dorsavia.eventcast.managers.AudienceManager;
import com.dorsavia.eventcast.nspredicateparser.NSPredicateParser;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * T is the Realm model class queried; the constructor alone runs no query, so callers call reset
 * before reading results.
 */
public class DatastoreObjectQueryHelper<T extends RealmObject> {
    public interface DatastoreObjectQueryHelperListener {
        /**
         * Fired from the Realm change listener on results and, for Poll queries, from the
         * "pollCountsChanged" broadcast.
         */
        void resultsChanged(DatastoreObjectQueryHelper helper);
    }

    public Class<T> objectType;
    public String baseFilterString;
    public String additionalFilterString;
    /**
     * The predicate actually queried: base and additional filters joined by " AND ", with the date
     * token turned into "%@", and possibly trimmed of a trailing " AND " or an outer "((...))" by
     * resetResults.
     */
    public String parsedFilterString;
    public int cvcNumber;
    public RealmResults<T> results;
    public DatastoreObjectQueryHelperListener datastoreObjectQueryHelperListener;
    /**
     * Only has an effect when objectType is Notification, in filteredResults and in the
     * outside-listener setup.
     */
    boolean filterNotificationsToCurrentUserAudience = false;

    /**
     * Parallel to sortOrders: entry i of sortOrders gives the direction for entry i here. The
     * constructor swaps these defaults for the caller's own list objects, so later edits by the
     * caller show up at the next resetResults.
     */
    public ArrayList<String> sortFieldNames = new ArrayList<>();
    public ArrayList<Sort> sortOrders = new ArrayList<>();

    /**
     * Positional values handed to the parser for the "%@" placeholders in parsedFilterString, in
     * order.
     */
    public ArrayList<Object> replacementParameters = new ArrayList<>();
    /**
     * The same Date object that sits in replacementParameters, so performOnTheMinuteReplacements
     * can locate it there with indexOf.
     */
    public Date replacementParameterDeviceCurrentDate;
    public Date replacementParameterStartDate;
    public Date replacementParameterEndDate;

    public Timer timer;
    /**
     * Boxed so null means no date token has been seen yet; both flags are set to true together by
     * resetReplacementParameters.
     */
    public Boolean requiresOnTheMinuteReplacements;
    public Boolean requiresOnTheMinuteUpdates;

    private BroadcastReceiver pollCountsChangedReceiver;
    /**
     * Keeps the "pollCountsChanged" receiver from being registered more than once per helper.
     */
    boolean hasSetUpListenerForPollCountsChanged = false;
    boolean hasSetUpListenerForAudiencesChanged = false;

    public DatastoreObjectQueryHelper(Class<T> myObjectType, String myBaseFilterString, ArrayList<String> mySortFieldNames, ArrayList<Sort> mySortOrders, boolean myFilterNotificationsToCurrentUserAudience) {
        objectType = myObjectType;
        baseFilterString = myBaseFilterString;
        sortFieldNames = mySortFieldNames;
        sortOrders = mySortOrders;
        filterNotificationsToCurrentUserAudience = myFilterNotificationsToCurrentUserAudience;
    }

    /**
     * The order matters: the filter string and its parameters must be rebuilt before the query
     * that reads them.
     */
    public void reset(String myAdditionalFilterString) {
        additionalFilterString = myAdditionalFilterString;

        this.resetParsedFilterString();
        this.resetResults();
    }

    /**
     * Example: base "a == 1" and additional "b == 2" give "a == 1 AND b == 2"; a null base with
     * additional "b == 2" gives just "b == 2"; both null give "", which queries every object.
     */
    public void resetParsedFilterString() {
        if (baseFilterString != null) {
            parsedFilterString = baseFilterString;
        } else {
            parsedFilterString = "";
        }

        // This runs before the additional filter is appended, so a "?deviceCurrentDate?" token is
        // turned into "%@" only when it appears in the base filter.
        this.resetReplacementParameters();

        if (additionalFilterString != null) {
            if (parsedFilterString.equals("")) {
                parsedFilterString = additionalFilterString;
            } else {
                parsedFilterString = parsedFilterString + " AND " + additionalFilterString;
            }
        }
    }

    public void resetReplacementParameters() {
        replacementParameters.clear();

        // Each occurrence becomes "%@", but only one Date is added, so the parser gets one value
        // however many tokens there were.
        if (parsedFilterString.contains("?deviceCurrentDate?")) {
            parsedFilterString = parsedFilterString.replace("?deviceCurrentDate?", "%@");
            replacementParameterDeviceCurrentDate = new Date();
            replacementParameters.add(replacementParameterDeviceCurrentDate);
            requiresOnTheMinuteReplacements = true;
            requiresOnTheMinuteUpdates = true;
        }

        // The timer starts only after a date token has set both flags; otherwise both stay null.
        // It replaces the previous timer. Every 500 ms, starting at once, the Timer's thread hands
        // the check to this thread's looper, where the Realm is used, so second zero is seen at
        // least once each minute.
        if (requiresOnTheMinuteReplacements != null && requiresOnTheMinuteUpdates != null) {
            if (requiresOnTheMinuteReplacements || requiresOnTheMinuteUpdates) {
                if (timer != null) {
                    timer.cancel();
                }
                // A Handler built with no arguments binds to the calling thread's looper, so reset
                // must be called on a thread that has one.
                Handler handler = new Handler();
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(() -> checkForOnTheMinuteTiming());
                    }
                }, 0, 500);
            }
        }
    }

    /**
     * Runs on the Handler's thread, not on the Timer thread, so resetResults touches the Realm
     * from the thread that created the query.
     */
    void checkForOnTheMinuteTiming() {
        Date currentDate = new Date();

        // This matches throughout second zero of each local-time minute, so with ticks every
        // 500 ms it runs once or twice within that second.
        if (currentDate.getSeconds() == 0) {
            // Unboxing is fine here because the timer that leads to this call starts only after
            // both flags have been set.
            if (requiresOnTheMinuteReplacements) {
                this.performOnTheMinuteReplacements();
            }

            if (requiresOnTheMinuteUpdates) {
                this.resetResults();
            }
        }
    }

    /**
     * Swaps the stored date for the current time so the next query compares against now rather
     * than the time of reset.
     */
    void performOnTheMinuteReplacements() {
        Date currentDate = new Date();

        if (replacementParameterDeviceCurrentDate != null) {
            // The query is built from replacementParameters, so the new date goes in there too.
            replacementParameters.set(replacementParameters.indexOf(replacementParameterDeviceCurrentDate), currentDate);
            // The field must follow the list, or the next minute's indexOf would search for the
            // old date.
            replacementParameterDeviceCurrentDate = currentDate;
        }
    }

    /**
     * Rebuilds results from parsedFilterString, and the change listener is attached only to the
     * new results and taken off the previous ones. An exception from parsing or querying is logged
     * and swallowed, so results may keep its previous value.
     */
    void resetResults() {
        Log.d("stupidwsj", "objectType:" + objectType);
        // Realm's sort takes arrays, so the parallel lists are copied into String[] and Sort[] of
        // equal length.
        String[] fieldNames = new String[sortFieldNames.size()];
        fieldNames = sortFieldNames.toArray(fieldNames);

        Sort[] orders = new Sort[sortOrders.size()];
        orders = sortOrders.toArray(orders);

        // Kept so its listeners are removed only after a new query has succeeded.
        RealmResults<T> previousResults = results;

        try {
            if (!parsedFilterString.equals("")) {
                // Trims a dangling joiner, e.g. "a == 1 AND " becomes "a == 1"; five is the length
                // of " AND ".
                if (parsedFilterString.endsWith(" AND ")) {
                    parsedFilterString = parsedFilterString.substring(0, (parsedFilterString.length() - 5));
                }

                Log.d("cardi", "parsedFilterString1:" + parsedFilterString);

                // Needs at least two characters for the two-character substrings below.
                if (parsedFilterString.length() > 1) {
                    String firstTwoCharacters = parsedFilterString.substring(0, 2);
                    String lastTwoCharacters = parsedFilterString.substring(parsedFilterString.length() - 2, parsedFilterString.length());

                    // Only a filter with exactly two "(" is unwrapped: "((a == 1))" becomes "a ==
                    // 1", while "((a == 1) OR (b == 2))", with four, stays as it is.
                    if (StringUtils.countMatches(parsedFilterString, "(") == 2) {
                        Log.d("cardibee", "s:" + firstTwoCharacters);
                        Log.d("cardibee", "s2:" + lastTwoCharacters);
                        if (firstTwoCharacters.equals("((") && lastTwoCharacters.equals("))")) {
                            parsedFilterString = parsedFilterString.substring(2, (parsedFilterString.length() - 2));
                        }
                    }
                }

                NSPredicateParser p = new NSPredicateParser<>(Datastore.getInstance().realm, parsedFilterString, objectType, replacementParameters);


                Log.d("cardibee", "parsedFilterString:" + parsedFilterString);
                Log.d("cardibee", "START:" + Datastore.generateUUIDVersion1());

                // Sorting is applied only when at least one field name was given.
                if (fieldNames.length > 0) {
                    results = p.parsePredicate().sort(fieldNames, orders).findAll();
                } else {
                    results = p.parsePredicate().findAll();
                }

                Log.d("cardibee", "END:" + results.size());
            } else {
                // An empty filter selects every object of objectType.
                if (fieldNames.length > 0) {
                    Log.d("nina", "objectType:" + objectType);
                    Log.d("nina", "fieldNames:" + fieldNames[0]);
                    Log.d("nina", "orders:" + orders[0]);

                    results = Datastore.getInstance().realm.where(objectType).sort(fieldNames, orders).findAll();

                    Log.d("nina", "results:" + results.size());

                    // Outside listeners are set up right away only on these unfiltered paths; for
                    // a filtered query they are first set up when Realm reports a change.
                    this.setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged();
                } else {
                    Log.d("nina", "objectType:" + objectType);

                    results = Datastore.getInstance().realm.where(objectType).findAll();

                    this.setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged();
                }
            }

            // Reached only when the new query succeeded; after an exception the old results keep
            // their listener.
            if (previousResults != null) {
                previousResults.removeAllChangeListeners();
            }
            results.addChangeListener(new RealmChangeListener<RealmResults<T>>() {
                @Override
                public void onChange(RealmResults<T> ts) {
                    datastoreObjectQueryHelperListener.resultsChanged(DatastoreObjectQueryHelper.this);
                    // Called on every change, so each Poll in the updated results is passed to
                    // watchPoll again.
                    setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged();
                }
            });
        } catch (Exception e) {
            Log.d("cardibee", "ERROR:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns a detached ArrayList that does not follow later data changes, or an empty list while
     * results is null.
     */
    public ArrayList<DatastoreObject> filteredResults() {
        if (objectType == DirectoryListing.class) {
            if (results != null) {
                // toArray copies the current live results, so later filtering and sorting leave
                // the RealmResults untouched.
                ArrayList<Object> originalResults = new ArrayList<Object>(Arrays.asList(results.toArray()));
                ArrayList<DatastoreObject> newResults = new ArrayList<DatastoreObject>();

                for (Object originalResult : originalResults) {
                    if (originalResult instanceof DatastoreObject) {
                        newResults.add((DatastoreObject) originalResult);
                    }
                }

                Collections.sort(newResults, new Comparator<DatastoreObject>() {
                    @Override
                    public int compare(DatastoreObject co1, DatastoreObject co2) {


                        DirectoryListing dlDO1 = (DirectoryListing) co1;
                        DirectoryListing dlDO2 = (DirectoryListing) co2;

                        // The comparison uses case-sensitive String.compareTo on the last name of
                        // the first person of the first DirectoryListingPerson, with a null name
                        // treated as "". For example "Zed" sorts before "adams". Listings without a
                        // person sort after those with one.
                        if (dlDO1.realmGet$directoryListingPersons().size() > 0) {
                            DirectoryListingPerson dlpDO1 = dlDO1.realmGet$directoryListingPersons().first();
                            if (dlpDO1.realmGet$person().size() > 0) {
                                Person pDO1 = dlpDO1.realmGet$person().first();
                                if (dlDO2.realmGet$directoryListingPersons().size() > 0) {
                                    DirectoryListingPerson dlpDO2 = dlDO2.realmGet$directoryListingPersons().first();
                                    if (dlpDO2.realmGet$person().size() > 0) {
                                        Person pDO2 = dlpDO2.realmGet$person().first();
                                        String pDO1LastName = pDO1.realmGet$lastName();
                                        if (pDO1LastName == null) {
                                            pDO1LastName = "";
                                        }
                                        String pDO2LastName = pDO2.realmGet$lastName();
                                        if (pDO2LastName == null) {
                                            pDO2LastName = "";
                                        }
                                        return pDO1LastName.compareTo(pDO2LastName);
                                    }
                                }
                            }
                        }

                        // Reached when either listing has no person: Boolean.compare(false, true)
                        // is -1, so a listing with a person comes first, and two without one
                        // compare equal.
                        boolean dlDO1HasPerson = dlDO1.realmGet$directoryListingPersons().size() > 0 && dlDO1.realmGet$directoryListingPersons().first().realmGet$person().size() > 0;
                        boolean dlDO2HasPerson = dlDO2.realmGet$directoryListingPersons().size() > 0 && dlDO2.realmGet$directoryListingPersons().first().realmGet$person().size() > 0;
                        return Boolean.compare(!dlDO1HasPerson, !dlDO2HasPerson);
                    }
                });

                return newResults;
            }
        } else if (filterNotificationsToCurrentUserAudience && objectType == Notification.class) {
            if (results != null) {
                ArrayList<Object> originalResults = new ArrayList<Object>(Arrays.asList(results.toArray()));
                ArrayList<DatastoreObject> newResults = new ArrayList<DatastoreObject>();
                for (Object originalResult : originalResults) {
                    if (originalResult instanceof Notification) {
                        Notification notification = (Notification) originalResult;

                        // A notification with at least one audience is kept when any audience's
                        // first Audience id equals any id from the current user's audiences.
                        if (notification.realmGet$notificationAudiences().size() > 0) {
                            boolean audienceMatchFound = false;
                            for (NotificationAudience notificationAudience : notification.realmGet$notificationAudiences()) {
                                if (notificationAudience.realmGet$audience() != null) {
                                    if (notificationAudience.realmGet$audience().size() > 0) {
                                        Audience audience = notificationAudience.realmGet$audience().first();
                                        if (audience != null) {
                                            // The loop does not stop at the first match; matching
                                            // once is enough to keep the notification.
                                            for (Audience userAudience : AudienceManager.getInstance().currentUserAudiences()) {
                                                if (audience.realmGet$id().equals(userAudience.realmGet$id())) {
                                                    audienceMatchFound = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (audienceMatchFound) {
                                newResults.add(notification);
                            }
                        } else {
                            /* All users should be able to view this notification */
                            newResults.add(notification);
                        }
                    }
                }

                return newResults;
            }
        } else {
            if (results != null) {
                ArrayList<Object> originalResults = new ArrayList<Object>(Arrays.asList(results.toArray()));
                ArrayList<DatastoreObject> newResults = new ArrayList<DatastoreObject>();

                for (Object originalResult : originalResults) {
                    if (originalResult instanceof DatastoreObject) {
                        newResults.add((DatastoreObject) originalResult);
                    }
                }

                return newResults;
            }
        }

        // Reached only when results is null, e.g. before reset or after a failed first query.
        return new ArrayList<DatastoreObject>();
    }

    /**
     * For a helper that is no longer shown: stops its minute timer, Realm's change callbacks and
     * the "pollCountsChanged" receiver.
     */
    public void stopUpdates() {
        if (timer != null) {
            timer.cancel();
        }
        if (results != null) {
            results.removeAllChangeListeners();
        }
        // The receiver stays non-null after unregistering, and
        // hasSetUpListenerForPollCountsChanged stays true, so a later setup call on this helper
        // does not register it again.
        if (pollCountsChangedReceiver != null) {
            LocalBroadcastManager.getInstance(EventCastApplication.getContext()).unregisterReceiver(pollCountsChangedReceiver);
        }
    }

    /**
     * Reads results, so it is only called after results has been assigned.
     */
    void setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged() {
        Log.d("pollz", "setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged:1");
        // For Poll queries a "pollCountsChanged" broadcast is reported as a results change, even
        // though no Realm data changed.
        if (objectType == Poll.class) {
            Log.d("pollz", "setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged:2");
            if (!hasSetUpListenerForPollCountsChanged) {

                pollCountsChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (datastoreObjectQueryHelperListener != null) {
                            datastoreObjectQueryHelperListener.resultsChanged(DatastoreObjectQueryHelper.this);
                        }
                    }
                };

                LocalBroadcastManager.getInstance(EventCastApplication.getContext()).registerReceiver(pollCountsChangedReceiver, new IntentFilter("pollCountsChanged"));
                hasSetUpListenerForPollCountsChanged = true;
            }

            // Each call passes every current poll id to watchPoll, including ids already passed on
            // earlier calls.
            for (Object result : results) {
                Log.d("pollz", "setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged:3");
                if (result instanceof Poll) {
                    Log.d("pollz", "setUpAdditionalOutsideListenersThatShouldConsiderTheDataAsChanged:4");
                    PollHelper.getInstance().watchPoll(((Poll) result).realmGet$id());
                }
            }
        }

        if (filterNotificationsToCurrentUserAudience) {
            if (objectType == Notification.class) {
                if (!hasSetUpListenerForAudiencesChanged) {
                }
            }
        }
    }
}
