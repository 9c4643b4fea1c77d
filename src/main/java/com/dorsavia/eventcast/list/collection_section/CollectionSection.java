/*
 * Supplies the row view models for one section of a collection list. objects() is the single place
 * rows are produced: a Managed section hands back managedObjects, and a Manual section rebuilds
 * its list on each call by walking unpreparedObjects in order. Query results go through an
 * optional reflective "extendedClass" step and are turned into view models with a number chosen
 * per query. resetManualCollectionSection must run before query changes can reach this section,
 * because it is what hooks the section up as listener. After that, each query or part change leads
 * to one collectionSectionDidUpdate call on the delegate.
 */
package com.dorsavia.eventcast.list.collection_section;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.dorsavia.eventcast.bucket.helpers.DatastoreObjectsHelper;
import com.dorsavia.eventcast.bucket.models.extra.event.EventAdapter1VM;
import com.dorsavia.eventcast.helpers.DatastoreObjectQueryHelper.DatastoreObjectQueryHelper;
import com.dorsavia.eventcast.list.collection_section.flow_layout.CollectionSectionDecoration;
import com.dorsavia.eventcast.models.TimeSection;
import com.dorsavia.eventcast.views.crvs.title_dropdown_header.TitleDropdownHeaderVM;
import com.dorsavia.eventcast.views.crvs.title_header.TitleHeaderVM;
import com.dorsavia.eventcast.views.crvs.title_subtitle_counts_dropdown_header.TitleSubtitleCountsDropdownHeaderVM;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Top-level section of a collection list. It registers itself as listener on query helpers in its
 * unprepared objects and passes its parts' updates and its queries' result changes on to its own
 * delegate.
 */
public class CollectionSection implements
        DatastoreObjectQueryHelper.DatastoreObjectQueryHelperListener,
        CollectionSectionPart.CollectionSectionPartDelegate {

    /**
     * Each constant carries the string it is matched against in getEnumFromString.
     */
    public enum TitleStyle {
        Standard("standard"),
        TitleDropdown("titleDropdown"),
        TitleSubtitleCountsDropdown("titleSubtitleCountsDropdown");

        public String stringValue;

        /**
         * Does a case-sensitive linear scan over the constants, so "titleDropdown" gives
         * TitleDropdown while "TitleDropdown" gives null. Any unknown string returns null, and a
         * null input throws NullPointerException because equals is called on it.
         */
        public static TitleStyle getEnumFromString(String input) {
            for (TitleStyle e : TitleStyle.values()) {
                if (input.equals(e.stringValue)) {
                    return e;
                }
            }
            return null;
        }

        TitleStyle(String stringValue) {
            this.stringValue = stringValue;
        }
    }

    public enum ChildrenInflateType {
        Manual("manual"), // children come from unpreparedObjects
        Managed("managed"); // children come from managedObjects

        public String stringValue;

        /**
         * Works the same way as TitleStyle.getEnumFromString: an exact match or null, and a null
         * input throws.
         */
        public static ChildrenInflateType getEnumFromString(String input) {
            for (ChildrenInflateType e : ChildrenInflateType.values()) {
                if (input.equals(e.stringValue)) {
                    return e;
                }
            }
            return null;
        }

        ChildrenInflateType(String stringValue) {
            this.stringValue = stringValue;
        }
    }

    public String computedId;
    public String title;
    public String subtitle;
    public TimeSection timeSection;
    public ChildrenInflateType childrenInflateType;
    public TitleStyle titleStyle;
    public CollectionSectionGroup collectionSectionGroup;
    public float minimumLineSpacing = 0;
    public float minimumInteritemSpacing = 0;
    public float insetTop = 0;
    public float insetBottom = 0;
    public float insetLeft = 0;
    public float insetRight = 0;
    public TitleHeaderVM titleHeaderVM;
    public TitleDropdownHeaderVM titleDropdownHeaderVM;
    public TitleSubtitleCountsDropdownHeaderVM titleSubtitleCountsDropdownHeaderVM;
    public CollectionSectionDecoration collectionSectionDecoration;
    public Boolean initiallyCollapsed;
    public Boolean existsToShowEmptyState;

    public Boolean contentsShouldBeFaded;
    public ArrayList<CollectionSectionCompatibleViewModel> managedObjects = new ArrayList<>(); // objects auto populated
    /**
     * In Manual mode objects() reads view models, CollectionSectionPart instances and
     * DatastoreObjectQueryHelper instances from this list. Any other type is skipped.
     */
    public ArrayList<Object> unpreparedObjects = new ArrayList<>(); // things that might contain objects
    /**
     * Maps the type string of a query's objectType to a view model number. An entry here overrides
     * the query's own cvcNumber in objects().
     */
    public HashMap<String, Integer> vmNumbersForQueriedType = new HashMap<>();

    public interface CollectionSectionCompatibleObject {
        CollectionSectionCompatibleViewModel viewModel(int vmNumber, CollectionSectionGroup collectionSectionGroup);
    }

    public interface TimelineCollectionSectionCompatibleObject extends CollectionSectionCompatibleObject {
        CollectionSectionCompatibleViewModel viewModel(int vmNumber, CollectionSectionGroup collectionSectionGroup, EventAdapter1VM.EventBadge eventBadge, Boolean isFirstInGroup, Boolean isLastInGroup, ArrayList<String> timeSectionTypesAttendingTogether);
    }
    
    public interface CollectionSectionCompatibleViewModel {
        /**
         * A field declared in an interface is implicitly public static final, so this is one
         * shared constant that is always null, not per-instance state.
         */
        CollectionSectionGroup collectionSectionGroup = null;
        RecyclerView.Adapter adapter();
        void setAsInBubble();
        void wasSelected();
    }

    public interface CollectionSectionDelegate {
        void collectionSectionDidUpdate(CollectionSection collectionSection);
    }

    public CollectionSectionDelegate delegate;

    /**
     * Sets only the inflate type and id. Every other field keeps its default, and delegate stays
     * null until it is assigned, which is why each forwarding method checks it first.
     */
    public CollectionSection(ChildrenInflateType childrenInflateType, String computedId) {
        this.childrenInflateType = childrenInflateType;
        this.computedId = computedId;
    }

    /**
     * Section whose objects are taken from managedObjects.
     */
    CollectionSection managedCollectionSection(String computedId) {
        // Uses nothing from the receiving instance and only builds a fresh Managed section.
        return new CollectionSection(ChildrenInflateType.Managed, computedId);
    }

    /**
     * Section with a known title whose objects are set later through resetManualCollectionSection.
     */
    public static CollectionSection manualCollectionSection(String title, String computedId) {
        CollectionSection collectionSection = new CollectionSection(ChildrenInflateType.Manual, computedId);
        collectionSection.title = title;
        return collectionSection;
    }

    /**
     * Stores the caller's list and map themselves, so later changes the caller makes to them show
     * up in objects(). A null list throws in the loop below.
     */
    public void resetManualCollectionSection(ArrayList<Object> unpreparedObjects, HashMap<String, Integer> vmNumbersForQueriedType) {
        this.unpreparedObjects = unpreparedObjects;
        this.vmNumbersForQueriedType = vmNumbersForQueriedType;
        for (Object unpreparedObject : this.unpreparedObjects) {
            // Query helpers get this section as their listener so that their resultsChanged
            // reaches the delegate. Parts in the list are not touched here.
            if (unpreparedObject instanceof DatastoreObjectQueryHelper) {
                ((DatastoreObjectQueryHelper) unpreparedObject).datastoreObjectQueryHelperListener = this;
            }
        }


        // Notifies the delegate once after the new contents are in place, so it can rebuild from
        // objects().
        if (this.delegate != null) {
            this.delegate.collectionSectionDidUpdate(this);
        }
    }

    // Delegates for children
    @Override
    public void resultsChanged(final DatastoreObjectQueryHelper datastoreObjectQueryHelper) {
        // Calling objects() here rebuilds the whole list, including the reflection pass over every
        // query result, just to produce the log text.
        Log.d("DataObjects", objects()+"");
        if (this.delegate != null) {
            this.delegate.collectionSectionDidUpdate(this);
        }
    }

    @Override
    public void collectionSectionPartDidUpdate(CollectionSectionPart collectionSectionPart) {
        if (this.delegate != null) {
            this.delegate.collectionSectionDidUpdate(this);
        }
    }

    /**
     * A Managed section returns the managedObjects list itself, so a caller that changes it
     * changes the section. A Manual section returns a new list whose order follows
     * unpreparedObjects, and each query adds its results in filteredResults order.
     */
    public ArrayList<CollectionSectionCompatibleViewModel> objects() {
        if (this.childrenInflateType == ChildrenInflateType.Managed) {
            return this.managedObjects;
        } else {
            ArrayList<CollectionSectionCompatibleViewModel> objects = new ArrayList<>();
            for (int i = 0; i < unpreparedObjects.size(); i++) {
                Object object = unpreparedObjects.get(i);

                // These type checks are separate ifs rather than else-if, so an object that
                // matches more than one type is added once for each match.
                if (object instanceof CollectionSectionCompatibleViewModel) {
                    objects.add((CollectionSectionCompatibleViewModel) object);
                }
                if (object instanceof CollectionSectionPart) {
                    // part.object() gives null for a type other than "currentWeather" or
                    // "drivingTime", and that null is added to the list as it is.
                    objects.add(((CollectionSectionPart) object).object());
                }
                if (object instanceof DatastoreObjectQueryHelper) {
                    DatastoreObjectQueryHelper query = ((DatastoreObjectQueryHelper) object);

                    Log.d("casey", "1:"+query);
                    for (Object result : query.filteredResults()) {
                        Object extendedObject = result;

                        // Results may expose a richer object through an "extendedClass" method
                        Method methodIfExists = null;
                        try {
                            // getMethod finds only public methods, inherited ones included. When a
                            // result has none, the exception is printed and the result is used
                            // unchanged.
                            methodIfExists = result.getClass().getMethod("extendedClass");
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }

                        if (methodIfExists != null) {
                            try {
                                // If the invoke fails, extendedObject keeps the original result.
                                extendedObject = methodIfExists.invoke(result);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }

                        // Results whose extended object cannot make a view model are dropped
                        // without any message.
                        if (extendedObject instanceof CollectionSectionCompatibleObject) {
                            // A cvcNumber of 0 is treated as unset and becomes 1. A map entry for
                            // the queried type then wins: cvcNumber 0 with no entry gives 1, and
                            // cvcNumber 2 with an entry of 4 gives 4.
                            int vmNumber = query.cvcNumber != 0 ? query.cvcNumber : 1;
                            String queriedType = DatastoreObjectsHelper.datastoreObjectTypeString(query.objectType);
                            if (queriedType != null && this.vmNumbersForQueriedType.containsKey(queriedType)) {
                                vmNumber = this.vmNumbersForQueriedType.get(queriedType).intValue();
                            }
                            // collectionSectionGroup may still be null here, and it is passed on
                            // as it is.
                            CollectionSectionCompatibleViewModel vm = ((CollectionSectionCompatibleObject) extendedObject).viewModel(vmNumber, this.collectionSectionGroup);

                                objects.add(vm);
                        }
                    }
                }
            }
            return objects;
        }
    }

    /**
     * Returns null rather than false when the section has no group. indexOf compares with equals,
     * so a section missing from its group's list gives -1 and therefore false.
     */
    Boolean isFirstInGroup() {
        if (this.collectionSectionGroup != null) {
            return this.collectionSectionGroup.collectionSections.indexOf(this) == 0;
        }
        return null;

    }

    Boolean isLastInGroup() {
        if (this.collectionSectionGroup != null) {
            // With an empty group list, size() - 1 is -1, and indexOf also gives -1, so a section
            // absent from an empty list counts as last and the result is true.
            return this.collectionSectionGroup.collectionSections.indexOf(this) == this.collectionSectionGroup.collectionSections.size() - 1;
        }
        return null;

    }
}
