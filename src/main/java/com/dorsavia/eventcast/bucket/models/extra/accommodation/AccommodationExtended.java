/*
 * Adapts an Accommodation to the collection section's object interface.
 * Accommodation.extendedClass creates it, and viewModel pairs the wrapped model with the section
 * group in an AccommodationVM.
 */
package com.dorsavia.eventcast.bucket.models.extra.accommodation;

import com.dorsavia.eventcast.bucket.models.accommodation.AccommodationVM;
import com.dorsavia.eventcast.bucket.models.base.Accommodation;
import com.dorsavia.eventcast.list.collection_section.CollectionSection;
import com.dorsavia.eventcast.list.collection_section.CollectionSectionGroup;

/**
 * Gives an Accommodation its row in a collection section; there is one view model, whatever the
 * number.
 */
public class AccommodationExtended implements CollectionSection.CollectionSectionCompatibleObject {
    Accommodation accommodation;

    public AccommodationExtended(Accommodation accommodation) {
        this.accommodation = accommodation;
    }

    @Override
    public CollectionSection.CollectionSectionCompatibleViewModel viewModel(int vmNumber, CollectionSectionGroup collectionSectionGroup) {
        return new AccommodationVM(accommodation, collectionSectionGroup);
    }
}
