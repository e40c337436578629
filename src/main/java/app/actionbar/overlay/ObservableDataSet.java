/*
 * Subclass of DataSetObservable adding nothing; registering and notifying observers come unchanged
 * from it.
 */
package app.actionbar.overlay;

import android.database.DataSetObservable;

public class ObservableDataSet extends DataSetObservable {
}
