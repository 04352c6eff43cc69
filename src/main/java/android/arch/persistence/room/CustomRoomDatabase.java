package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * A RoomDatabase that also keeps a ModificationTracker: the subclass creates it, and it is
 * initialised on the opened database right after Room's own invalidation tracker. It lives in
 * Room's package because ModificationTracker.internalInit is package-private.
 */
public abstract class CustomRoomDatabase extends RoomDatabase {
    private final ModificationTracker mCustomInvalidationTracker;

    public CustomRoomDatabase() {
        // This runs from the base constructor, before the subclass's own fields are set, so the
        // subclass's factory must not depend on them.
        mCustomInvalidationTracker = onCreateCustomInvalidationTracker();
    }

    protected abstract ModificationTracker onCreateCustomInvalidationTracker();

    public ModificationTracker getCustomInvalidationTracker() {
        return mCustomInvalidationTracker;
    }

    @Override
    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
        // Room's tracker is set up first; then the custom tracker is set up on the same opened
        // database.
        mCustomInvalidationTracker.internalInit(db);
    }
}
