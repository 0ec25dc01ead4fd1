/*
 * Maps the item_relationships table onto Java objects through Room. That table links a parent,
 * given as an id plus an int type, to ordered children of several kinds. Writes go through one
 * reusable insert adapter and two shared delete statements, and each write runs in its own
 * transaction, so a failure rolls that change back. The four list readers filter relationships by
 * parent, inner-join one child table chosen by a fixed child_type value, sort by child_position,
 * and rebuild each joined row into a model object paired with its position. Converter instances
 * held in fields turn stored text and numbers into dates, enums, metadata and id lists, while
 * contains and count answer membership and size questions with COUNT queries.
 */
package tv.vhx.api.client.local.item;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.vimeo.player.ott.models.Thumbnail;
import com.vimeo.player.ott.models.video.Duration;
import com.vimeo.player.ott.models.video.LiveStatus;
import com.vimeo.player.ott.models.video.metadata.Metadata;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.LongListTypeConverter;
import tv.vhx.api.models.MetadataTypeConverter;
import tv.vhx.api.models.ThumbnailsImp;
import tv.vhx.api.models.collection.Collection;
import tv.vhx.api.models.collection.CollectionType;
import tv.vhx.api.models.collection.ThumbnailType;
import tv.vhx.api.models.item.ItemRelationship;
import tv.vhx.api.models.live.LiveEvent;
import tv.vhx.api.models.product.OTTProduct;
import tv.vhx.api.models.video.Video;

/**
 * DAO bound to a single RoomDatabase, with its insert adapter, two delete statements and five
 * converters all built once when the object is created. Every public method talks to that database
 * synchronously on the caller's thread, except contains, which defers its query to an RxJava
 * Single. Unchecked and deprecation warnings are silenced for the whole class, so code added here
 * gets no compiler hints about such calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemRelationshipDao_Impl implements ItemRelationshipDao {
    // Database that every query, transaction and shared statement in this class runs against. It
    // is given once through the constructor and never replaced, so every transaction opened here
    // belongs to that one database.
    private final RoomDatabase __db;

    // Insert helper used by save for each element of its varargs. It owns both the INSERT text and
    // the rule for copying an ItemRelationship's five getters into statement slots, so the two
    // must change together.
    private final EntityInsertionAdapter<ItemRelationship> __insertionAdapterOfItemRelationship;

    // Reusable compiled DELETE for one exact parent/child link. Room's acquire hands back the
    // cached statement when it is free, and release must follow each use so the next caller can
    // reuse it instead of compiling a new one.
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    // Reusable DELETE that removes every child row of one parent, whatever the child type. It
    // follows the same acquire and release discipline as the single-link delete above.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Shared by all four list readers to turn nullable Long cells into Date values, such as
    // createdAt, updatedAt, scheduledAt and the pre-order and live-video dates. One instance
    // serves every call because it is only invoked here and never reconfigured.
    private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

    // Used only by collectionItems to turn the stored type text into a CollectionType. A NULL cell
    // reaches it as a null String, and the converter alone decides what that becomes.
    private final CollectionType.Converter __collectionTypeConverter = new CollectionType.Converter();

    // Used only by collectionItems for the thumbnailType column. That column is a single value and
    // is separate from the 48 thumbnails_* text columns that become ThumbnailsImp.
    private final ThumbnailType.Converter __thumbnailTypeConverter = new ThumbnailType.Converter();

    // Rebuilds Metadata from its stored text for videoItems and liveEventItems. NULL cells are
    // handed over as null, so whatever the converter does with null decides the resulting field.
    private final MetadataTypeConverter __metadataTypeConverter = new MetadataTypeConverter();

    // Turns the stored productIds text into a List<Long> for videos and live events. As with
    // metadata, a NULL cell is passed in as a null String rather than skipped.
    private final LongListTypeConverter __longListTypeConverter = new LongListTypeConverter();

    // Wires the insert adapter and both delete statements to the given database. Only the SQL text
    // and the bind logic are set up here; Room compiles each statement when it is first acquired,
    // not in this constructor.
    public ItemRelationshipDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Anonymous adapter subclass: Room calls createQuery once to compile the INSERT, then
        // calls bind for every entity passed to insert.
        this.__insertionAdapterOfItemRelationship = new EntityInsertionAdapter<ItemRelationship>(__db) {
            @Override
            public String createQuery() {
                // Under INSERT OR REPLACE, a row that clashes with an existing one on the table's
                // primary key or a unique constraint deletes the old row and stores the new one.
                // Saving the same relationship again therefore overwrites it rather than throwing
                // a constraint error, as long as the conflict falls on such a key.
                return "INSERT OR REPLACE INTO `item_relationships` (`parent_id`,`child_id`,`parent_type`,`child_type`,`child_position`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ItemRelationship value) {
                // Slot numbers follow the column order in the INSERT text: 1 parent_id, 2
                // child_id, 3 parent_type, 4 child_type, 5 child_position. Reordering either the
                // SQL or these binds alone would store values in the wrong columns without any
                // error.
                stmt.bindLong(1, value.getParentId());
                stmt.bindLong(2, value.getChildId());
                // Type values are bound as integers with bindLong, which matches how the read,
                // delete and count methods bind their int type parameters. Stored and queried
                // types therefore compare as plain numbers.
                stmt.bindLong(3, value.getParentType());
                stmt.bindLong(4, value.getChildType());
                // child_position is the only value the list readers sort by. Callers choose it;
                // nothing in this class renumbers, compacts or checks positions for duplicates.
                stmt.bindLong(5, value.getChildPosition());
            }
        };
        // Shared statement for removing exactly one link. Its SQL is compiled lazily, on the first
        // acquire in delete.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The four placeholders are parent_id, parent_type, child_id and child_type, in
                // that order, and delete binds them as slots 1 to 4. A row with the same parent
                // and child ids but a different type on either side survives.
                final String _query = "\n        DELETE FROM item_relationships\n        WHERE parent_id = ? AND parent_type = ?\n        AND child_id = ? AND child_type = ?";
                return _query;
            }
        };
        // Shared statement for clearing a whole parent; its SQL is only compiled on the first
        // acquire in deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only the parent columns are matched, so every link from this parent is removed
                // in one statement, whatever its child_type or position. Rows in the collections,
                // videos, products and live_events tables are not touched.
                final String _query = "DELETE FROM item_relationships WHERE parent_id = ? AND parent_type = ?";
                return _query;
            }
        };
    }

    // Inserts every given relationship through the adapter inside one transaction. Either all of
    // them are written or, if any insert throws, none remain. An empty argument list opens and
    // commits a transaction that writes no rows.
    @Override
    public void save(final ItemRelationship... relationship) {
        // Room throws here if a suspending coroutine transaction is active, because this blocking
        // method runs its own transaction and must not be mixed into one.
        __db.assertNotSuspendingTransaction();
        // Opening the transaction before inserting makes the whole varargs batch commit once.
        // Without it, each insert would commit on its own, and a failure halfway would leave a
        // partial batch.
        __db.beginTransaction();
        try {
            // The adapter binds and executes its compiled INSERT once per element, in array order.
            __insertionAdapterOfItemRelationship.insert(relationship);
            // Success is marked only after every element has been inserted. If insert throws, this
            // line is skipped, and endTransaction then rolls the batch back.
            __db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction: it commits when marked successful and rolls back
            // otherwise. Any exception from insert still propagates to the caller after this runs.
            __db.endTransaction();
        }
    }

    // Removes the single relationship row that matches all four values. A link that does not exist
    // just deletes zero rows, with no error and no signal to the caller.
    @Override
    public void delete(final long parentId, final int parentType, final long childId,
            final int childType) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled DELETE. It must be handed back in the finally block below,
        // even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // Bindings are applied before the transaction opens. Slot numbers mirror the placeholder
        // order parent_id, parent_type, child_id, child_type, so swapping parentId and childId
        // here would quietly target a different link.
        _stmt.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, parentType);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, childId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, childType);
        // Transaction around a single statement: the delete either commits, or it is rolled back
        // if execution fails before setTransactionSuccessful.
        __db.beginTransaction();
        try {
            // The affected-row count this returns is discarded, so callers cannot tell whether
            // anything matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing in finally returns the shared statement even after a failed delete, so the
            // next acquire can reuse it instead of compiling another.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    // Clears every link owned by one parent. For example, parent 42 of type 1 with five children
    // of mixed types loses all five, and count(42, 1) then returns 0. Links where 42 appears only
    // as a child_id are kept.
    @Override
    public void deleteAll(final long parentId, final int parentType) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared parent-wide DELETE; it is paired with the release in the finally
        // block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        int _argIndex = 1;
        // Slot 1 is parent_id and slot 2 is parent_type, the same order as the WHERE clause.
        _stmt.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, parentType);
        __db.beginTransaction();
        try {
            // Runs the DELETE once inside the transaction; the row count it returns is ignored
            // here as well.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Hands the statement back after the transaction ends, whether or not the delete
            // succeeded.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Returns one IndexedCollection per relationship of this parent whose child_type is 1 and
    // whose child_id matches a row in collections, sorted by child_position ascending.
    // Relationships that point at no collections row are dropped by the inner join, so the list
    // can be shorter than count() for the same parent. Runs synchronously on the caller's thread.
    @Override
    public List<IndexedCollection> collectionItems(final long parentId, final int parentType) {
        // The inner SELECT narrows item_relationships to this parent before the join. SELECT *
        // then returns the relationship columns together with all collection columns, which is why
        // child_position and the collection fields come from the same row. Example: links stored
        // at positions 2, 0 and 1 come back in the order 0, 1, 2.
        final String _sql = "\n        SELECT * FROM (\n        SELECT * FROM item_relationships AS i\n        WHERE i.parent_id = ? AND i.parent_type = ?\n        ) as rel\n        INNER JOIN collections\n        ON rel.child_type = 1 AND collections.id = rel.child_id\n        ORDER BY rel.child_position ASC\n    ";
        // Takes a pooled query object sized for two arguments. It goes back to Room's pool through
        // release in the finally block, so it must not be kept after this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, parentType);
        // Same Room guard as in the write methods, checked before any cursor is opened.
        __db.assertNotSuspendingTransaction();
        // Passing false uses the cursor as-is rather than copying it into memory first, and
        // passing null means the query cannot be cancelled from outside.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A renamed or missing
            // column throws IllegalArgumentException here, before any row is read, rather than
            // returning bad data.
            final int _cursorIndexOfChildPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "child_position");
            // Apart from child_position above, these names come from the collections side of the
            // join and match its stored column names exactly, including their letter case.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
            final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
            final int _cursorIndexOfHasFreeVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "hasFreeVideos");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsCount");
            final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "filesCount");
            final int _cursorIndexOfVideosCount = CursorUtil.getColumnIndexOrThrow(_cursor, "videosCount");
            final int _cursorIndexOfSeasonsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonsCount");
            final int _cursorIndexOfEpisodesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "episodesCount");
            final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
            final int _cursorIndexOfTrailerId = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerId");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pageUrl");
            // thumbnailType is one scalar column, unrelated to the grouped thumbnails_* columns
            // resolved below.
            final int _cursorIndexOfThumbnailType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailType");
            final int _cursorIndexOfAnalyticsTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "analyticsTitle");
            // duration_seconds is read from the collections side and feeds the Duration built
            // inside the loop.
            final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_seconds");
            // Thumbnails are stored flat, as eight groups of six columns each: small, medium,
            // large, extraLarge, source and blurred. This first group, thumbnails_16_9_*, gets
            // unsuffixed index names; the later groups carry suffixes _1 to _7 in declaration
            // order.
            final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_small");
            final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_medium");
            final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_large");
            final int _cursorIndexOfExtraLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_extraLarge");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_source");
            final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_blurred");
            // The _1 suffix marks the second group, thumbnails_1_1_*. The suffix is the group's
            // order in this list, not its ratio.
            final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_small");
            final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_medium");
            final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_large");
            final int _cursorIndexOfExtraLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_extraLarge");
            final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_source");
            final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_blurred");
            // Group _2 is thumbnails_2_3_*; it is read separately from the featured 2_3 group
            // further down.
            final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_small");
            final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_medium");
            final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_large");
            final int _cursorIndexOfExtraLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_extraLarge");
            final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_source");
            final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_blurred");
            // Groups _3 and _4 cover the 16_6 and 16_14 columns; each is tested and built
            // independently later.
            final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_small");
            final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_medium");
            final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_large");
            final int _cursorIndexOfExtraLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_extraLarge");
            final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_source");
            final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_blurred");
            final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_small");
            final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_medium");
            final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_large");
            final int _cursorIndexOfExtraLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_extraLarge");
            final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_source");
            final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_blurred");
            // The featured group shares the 2_3 prefix but is a separate set of six columns,
            // resolved under the _5 suffix.
            final int _cursorIndexOfSmall_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_small");
            final int _cursorIndexOfMedium_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_medium");
            final int _cursorIndexOfLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_large");
            final int _cursorIndexOfExtraLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_extraLarge");
            final int _cursorIndexOfSource_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_source");
            final int _cursorIndexOfBlurred_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_blurred");
            // Group _6 holds the 16_9 background columns, which are distinct from the plain 16_9
            // group resolved first.
            final int _cursorIndexOfSmall_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_small");
            final int _cursorIndexOfMedium_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_medium");
            final int _cursorIndexOfLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_large");
            final int _cursorIndexOfExtraLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_extraLarge");
            final int _cursorIndexOfSource_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_source");
            final int _cursorIndexOfBlurred_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_blurred");
            // Group _7 is the 12_5 logo set and comes last. ThumbnailsImp later receives the eight
            // groups in this same order.
            final int _cursorIndexOfSmall_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_small");
            final int _cursorIndexOfMedium_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_medium");
            final int _cursorIndexOfLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_large");
            final int _cursorIndexOfExtraLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_extraLarge");
            final int _cursorIndexOfSource_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_source");
            final int _cursorIndexOfBlurred_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_blurred");
            // Sized to the cursor's row count, so the list need not grow while it is filled.
            final List<IndexedCollection> _result = new ArrayList<IndexedCollection>(_cursor.getCount());
            // Each pass turns one joined row into exactly one list element, even when the
            // collection part is null. The list length therefore always equals the number of rows
            // returned.
            while (_cursor.moveToNext()) {
                final int _tmpChildPosition;
                // Read before the null test because the position belongs to the relationship side
                // and is kept even when no Collection is built.
                _tmpChildPosition = _cursor.getInt(_cursorIndexOfChildPosition);
                final Collection _tmpCollection;
                // A Collection is built unless every collection-side column, thumbnails and
                // duration included, is NULL; one non-null cell among them is enough. Without this
                // test, a row with no collection data would still produce an object full of zeros
                // and nulls. With it, such a row produces a null collection instead.
                if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfSlug) && _cursor.isNull(_cursorIndexOfHasFreeVideos) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfItemsCount) && _cursor.isNull(_cursorIndexOfFilesCount) && _cursor.isNull(_cursorIndexOfVideosCount) && _cursor.isNull(_cursorIndexOfSeasonsCount) && _cursor.isNull(_cursorIndexOfEpisodesCount) && _cursor.isNull(_cursorIndexOfIsFeatured) && _cursor.isNull(_cursorIndexOfTrailerId) && _cursor.isNull(_cursorIndexOfPageUrl) && _cursor.isNull(_cursorIndexOfThumbnailType) && _cursor.isNull(_cursorIndexOfAnalyticsTitle) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                    final Duration _tmpDuration;
                    // A Duration exists only when duration_seconds is non-NULL. For example, 5400
                    // gives new Duration(5400), and a NULL gives a null duration. It is attached
                    // to the Collection near the end of this block.
                    if (!_cursor.isNull(_cursorIndexOfDurationSeconds)) {
                        final long _tmp;
                        _tmp = _cursor.getLong(_cursorIndexOfDurationSeconds);
                        _tmpDuration = new Duration(_tmp);
                    } else {
                        _tmpDuration = null;
                    }
                    final ThumbnailsImp _tmpThumbnails;
                    // The ThumbnailsImp wrapper is built when at least one of the 48 thumbnail
                    // columns holds a value. If all 48 are NULL, the collection gets null
                    // thumbnails rather than an object of eight empty groups.
                    if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                        final Thumbnail _tmpThumbnails16x9;
                        // Inside the wrapper, each group is tested only on its own six columns.
                        // For example, a row with only thumbnails_16_9_large set yields a 16x9
                        // Thumbnail whose large holds that string and whose other five fields are
                        // null.
                        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
                            final String _tmpSmall;
                            // Each of the six strings is null-checked before getString, so a NULL
                            // cell becomes an explicit Java null. The same pattern repeats for
                            // every string in every group below.
                            if (_cursor.isNull(_cursorIndexOfSmall)) {
                                _tmpSmall = null;
                            } else {
                                _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
                            }
                            final String _tmpMedium;
                            if (_cursor.isNull(_cursorIndexOfMedium)) {
                                _tmpMedium = null;
                            } else {
                                _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
                            }
                            final String _tmpLarge;
                            if (_cursor.isNull(_cursorIndexOfLarge)) {
                                _tmpLarge = null;
                            } else {
                                _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
                            }
                            final String _tmpExtraLarge;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge)) {
                                _tmpExtraLarge = null;
                            } else {
                                _tmpExtraLarge = _cursor.getString(_cursorIndexOfExtraLarge);
                            }
                            final String _tmpSource;
                            if (_cursor.isNull(_cursorIndexOfSource)) {
                                _tmpSource = null;
                            } else {
                                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                            }
                            final String _tmpBlurred;
                            if (_cursor.isNull(_cursorIndexOfBlurred)) {
                                _tmpBlurred = null;
                            } else {
                                _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
                            }
                            // Constructor arguments are positional: small, medium, large,
                            // extraLarge, source, blurred. Changing Thumbnail's parameter order
                            // would require changing these calls in all four readers.
                            _tmpThumbnails16x9 = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpExtraLarge,_tmpSource,_tmpBlurred);
                        } else {
                            _tmpThumbnails16x9 = null;
                        }
                        final Thumbnail _tmpThumbnails1x1;
                        // The 1x1 group is read from the _1 columns. An all-NULL group here leaves
                        // the 16x9 result untouched, since each group decides on its own.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
                            final String _tmpSmall_1;
                            if (_cursor.isNull(_cursorIndexOfSmall_1)) {
                                _tmpSmall_1 = null;
                            } else {
                                _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
                            }
                            final String _tmpMedium_1;
                            if (_cursor.isNull(_cursorIndexOfMedium_1)) {
                                _tmpMedium_1 = null;
                            } else {
                                _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
                            }
                            final String _tmpLarge_1;
                            if (_cursor.isNull(_cursorIndexOfLarge_1)) {
                                _tmpLarge_1 = null;
                            } else {
                                _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
                            }
                            final String _tmpExtraLarge_1;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_1)) {
                                _tmpExtraLarge_1 = null;
                            } else {
                                _tmpExtraLarge_1 = _cursor.getString(_cursorIndexOfExtraLarge_1);
                            }
                            final String _tmpSource_1;
                            if (_cursor.isNull(_cursorIndexOfSource_1)) {
                                _tmpSource_1 = null;
                            } else {
                                _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
                            }
                            final String _tmpBlurred_1;
                            if (_cursor.isNull(_cursorIndexOfBlurred_1)) {
                                _tmpBlurred_1 = null;
                            } else {
                                _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
                            }
                            _tmpThumbnails1x1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpExtraLarge_1,_tmpSource_1,_tmpBlurred_1);
                        } else {
                            _tmpThumbnails1x1 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3;
                        // 2x3 group from the _2 columns. If only blurred_2 is set, a Thumbnail
                        // with five nulls and one blurred value is still created; only an all-NULL
                        // group yields null.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
                            final String _tmpSmall_2;
                            if (_cursor.isNull(_cursorIndexOfSmall_2)) {
                                _tmpSmall_2 = null;
                            } else {
                                _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
                            }
                            final String _tmpMedium_2;
                            if (_cursor.isNull(_cursorIndexOfMedium_2)) {
                                _tmpMedium_2 = null;
                            } else {
                                _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
                            }
                            final String _tmpLarge_2;
                            if (_cursor.isNull(_cursorIndexOfLarge_2)) {
                                _tmpLarge_2 = null;
                            } else {
                                _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
                            }
                            final String _tmpExtraLarge_2;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_2)) {
                                _tmpExtraLarge_2 = null;
                            } else {
                                _tmpExtraLarge_2 = _cursor.getString(_cursorIndexOfExtraLarge_2);
                            }
                            final String _tmpSource_2;
                            if (_cursor.isNull(_cursorIndexOfSource_2)) {
                                _tmpSource_2 = null;
                            } else {
                                _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
                            }
                            final String _tmpBlurred_2;
                            if (_cursor.isNull(_cursorIndexOfBlurred_2)) {
                                _tmpBlurred_2 = null;
                            } else {
                                _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
                            }
                            _tmpThumbnails2x3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpExtraLarge_2,_tmpSource_2,_tmpBlurred_2);
                        } else {
                            _tmpThumbnails2x3 = null;
                        }
                        final Thumbnail _tmpThumbnails16x6;
                        // 16x6 group from the _3 columns, using the same any-non-null rule as the
                        // groups before it.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
                            final String _tmpSmall_3;
                            if (_cursor.isNull(_cursorIndexOfSmall_3)) {
                                _tmpSmall_3 = null;
                            } else {
                                _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
                            }
                            final String _tmpMedium_3;
                            if (_cursor.isNull(_cursorIndexOfMedium_3)) {
                                _tmpMedium_3 = null;
                            } else {
                                _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
                            }
                            final String _tmpLarge_3;
                            if (_cursor.isNull(_cursorIndexOfLarge_3)) {
                                _tmpLarge_3 = null;
                            } else {
                                _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
                            }
                            final String _tmpExtraLarge_3;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_3)) {
                                _tmpExtraLarge_3 = null;
                            } else {
                                _tmpExtraLarge_3 = _cursor.getString(_cursorIndexOfExtraLarge_3);
                            }
                            final String _tmpSource_3;
                            if (_cursor.isNull(_cursorIndexOfSource_3)) {
                                _tmpSource_3 = null;
                            } else {
                                _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
                            }
                            final String _tmpBlurred_3;
                            if (_cursor.isNull(_cursorIndexOfBlurred_3)) {
                                _tmpBlurred_3 = null;
                            } else {
                                _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
                            }
                            _tmpThumbnails16x6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpExtraLarge_3,_tmpSource_3,_tmpBlurred_3);
                        } else {
                            _tmpThumbnails16x6 = null;
                        }
                        final Thumbnail _tmpThumbnails16x14;
                        // 16x14 group from the _4 columns; its outcome does not depend on any
                        // other group.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
                            final String _tmpSmall_4;
                            if (_cursor.isNull(_cursorIndexOfSmall_4)) {
                                _tmpSmall_4 = null;
                            } else {
                                _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
                            }
                            final String _tmpMedium_4;
                            if (_cursor.isNull(_cursorIndexOfMedium_4)) {
                                _tmpMedium_4 = null;
                            } else {
                                _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
                            }
                            final String _tmpLarge_4;
                            if (_cursor.isNull(_cursorIndexOfLarge_4)) {
                                _tmpLarge_4 = null;
                            } else {
                                _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
                            }
                            final String _tmpExtraLarge_4;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_4)) {
                                _tmpExtraLarge_4 = null;
                            } else {
                                _tmpExtraLarge_4 = _cursor.getString(_cursorIndexOfExtraLarge_4);
                            }
                            final String _tmpSource_4;
                            if (_cursor.isNull(_cursorIndexOfSource_4)) {
                                _tmpSource_4 = null;
                            } else {
                                _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
                            }
                            final String _tmpBlurred_4;
                            if (_cursor.isNull(_cursorIndexOfBlurred_4)) {
                                _tmpBlurred_4 = null;
                            } else {
                                _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
                            }
                            _tmpThumbnails16x14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpExtraLarge_4,_tmpSource_4,_tmpBlurred_4);
                        } else {
                            _tmpThumbnails16x14 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3Featured;
                        // Featured 2x3 group from the _5 columns. It is independent of the plain
                        // 2x3 group read from _2, so either can be null while the other is set.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5))) {
                            final String _tmpSmall_5;
                            if (_cursor.isNull(_cursorIndexOfSmall_5)) {
                                _tmpSmall_5 = null;
                            } else {
                                _tmpSmall_5 = _cursor.getString(_cursorIndexOfSmall_5);
                            }
                            final String _tmpMedium_5;
                            if (_cursor.isNull(_cursorIndexOfMedium_5)) {
                                _tmpMedium_5 = null;
                            } else {
                                _tmpMedium_5 = _cursor.getString(_cursorIndexOfMedium_5);
                            }
                            final String _tmpLarge_5;
                            if (_cursor.isNull(_cursorIndexOfLarge_5)) {
                                _tmpLarge_5 = null;
                            } else {
                                _tmpLarge_5 = _cursor.getString(_cursorIndexOfLarge_5);
                            }
                            final String _tmpExtraLarge_5;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_5)) {
                                _tmpExtraLarge_5 = null;
                            } else {
                                _tmpExtraLarge_5 = _cursor.getString(_cursorIndexOfExtraLarge_5);
                            }
                            final String _tmpSource_5;
                            if (_cursor.isNull(_cursorIndexOfSource_5)) {
                                _tmpSource_5 = null;
                            } else {
                                _tmpSource_5 = _cursor.getString(_cursorIndexOfSource_5);
                            }
                            final String _tmpBlurred_5;
                            if (_cursor.isNull(_cursorIndexOfBlurred_5)) {
                                _tmpBlurred_5 = null;
                            } else {
                                _tmpBlurred_5 = _cursor.getString(_cursorIndexOfBlurred_5);
                            }
                            _tmpThumbnails2x3Featured = new Thumbnail(_tmpSmall_5,_tmpMedium_5,_tmpLarge_5,_tmpExtraLarge_5,_tmpSource_5,_tmpBlurred_5);
                        } else {
                            _tmpThumbnails2x3Featured = null;
                        }
                        final Thumbnail _tmpThumbnails16x9Background;
                        // Background 16x9 group from the _6 columns, built with the same rule as
                        // the plain 16x9 group but from its own cells.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6))) {
                            final String _tmpSmall_6;
                            if (_cursor.isNull(_cursorIndexOfSmall_6)) {
                                _tmpSmall_6 = null;
                            } else {
                                _tmpSmall_6 = _cursor.getString(_cursorIndexOfSmall_6);
                            }
                            final String _tmpMedium_6;
                            if (_cursor.isNull(_cursorIndexOfMedium_6)) {
                                _tmpMedium_6 = null;
                            } else {
                                _tmpMedium_6 = _cursor.getString(_cursorIndexOfMedium_6);
                            }
                            final String _tmpLarge_6;
                            if (_cursor.isNull(_cursorIndexOfLarge_6)) {
                                _tmpLarge_6 = null;
                            } else {
                                _tmpLarge_6 = _cursor.getString(_cursorIndexOfLarge_6);
                            }
                            final String _tmpExtraLarge_6;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_6)) {
                                _tmpExtraLarge_6 = null;
                            } else {
                                _tmpExtraLarge_6 = _cursor.getString(_cursorIndexOfExtraLarge_6);
                            }
                            final String _tmpSource_6;
                            if (_cursor.isNull(_cursorIndexOfSource_6)) {
                                _tmpSource_6 = null;
                            } else {
                                _tmpSource_6 = _cursor.getString(_cursorIndexOfSource_6);
                            }
                            final String _tmpBlurred_6;
                            if (_cursor.isNull(_cursorIndexOfBlurred_6)) {
                                _tmpBlurred_6 = null;
                            } else {
                                _tmpBlurred_6 = _cursor.getString(_cursorIndexOfBlurred_6);
                            }
                            _tmpThumbnails16x9Background = new Thumbnail(_tmpSmall_6,_tmpMedium_6,_tmpLarge_6,_tmpExtraLarge_6,_tmpSource_6,_tmpBlurred_6);
                        } else {
                            _tmpThumbnails16x9Background = null;
                        }
                        final Thumbnail _tmpThumbnails12x5Logo;
                        // Logo group from the _7 columns, the last of the eight.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                            final String _tmpSmall_7;
                            if (_cursor.isNull(_cursorIndexOfSmall_7)) {
                                _tmpSmall_7 = null;
                            } else {
                                _tmpSmall_7 = _cursor.getString(_cursorIndexOfSmall_7);
                            }
                            final String _tmpMedium_7;
                            if (_cursor.isNull(_cursorIndexOfMedium_7)) {
                                _tmpMedium_7 = null;
                            } else {
                                _tmpMedium_7 = _cursor.getString(_cursorIndexOfMedium_7);
                            }
                            final String _tmpLarge_7;
                            if (_cursor.isNull(_cursorIndexOfLarge_7)) {
                                _tmpLarge_7 = null;
                            } else {
                                _tmpLarge_7 = _cursor.getString(_cursorIndexOfLarge_7);
                            }
                            final String _tmpExtraLarge_7;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_7)) {
                                _tmpExtraLarge_7 = null;
                            } else {
                                _tmpExtraLarge_7 = _cursor.getString(_cursorIndexOfExtraLarge_7);
                            }
                            final String _tmpSource_7;
                            if (_cursor.isNull(_cursorIndexOfSource_7)) {
                                _tmpSource_7 = null;
                            } else {
                                _tmpSource_7 = _cursor.getString(_cursorIndexOfSource_7);
                            }
                            final String _tmpBlurred_7;
                            if (_cursor.isNull(_cursorIndexOfBlurred_7)) {
                                _tmpBlurred_7 = null;
                            } else {
                                _tmpBlurred_7 = _cursor.getString(_cursorIndexOfBlurred_7);
                            }
                            _tmpThumbnails12x5Logo = new Thumbnail(_tmpSmall_7,_tmpMedium_7,_tmpLarge_7,_tmpExtraLarge_7,_tmpSource_7,_tmpBlurred_7);
                        } else {
                            _tmpThumbnails12x5Logo = null;
                        }
                        // Arguments follow the group order from the index lookups, ending with the
                        // logo group. For example, a row with only logo columns set gives seven
                        // null slots and one Thumbnail in the last slot.
                        _tmpThumbnails = new ThumbnailsImp(_tmpThumbnails16x9,_tmpThumbnails1x1,_tmpThumbnails2x3,_tmpThumbnails16x6,_tmpThumbnails16x14,_tmpThumbnails2x3Featured,_tmpThumbnails16x9Background,_tmpThumbnails12x5Logo);
                    } else {
                        _tmpThumbnails = null;
                    }
                    // The Collection is filled through setters once its nested parts are ready.
                    // Duration and thumbnails, which were built first, are attached last.
                    _tmpCollection = new Collection();
                    final long _tmpId;
                    // id is a primitive long read without a NULL check. A NULL id that got past
                    // the null test because another column held a value would become 0.
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _tmpCollection.setId(_tmpId);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    _tmpCollection.setTitle(_tmpTitle);
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    _tmpCollection.setDescription(_tmpDescription);
                    // createdAt is read as a nullable Long, so a NULL stays null instead of
                    // turning into 0, and the shared date converter decides the resulting Date.
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
                    }
                    final Date _tmpCreatedAt;
                    _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_1);
                    _tmpCollection.setCreatedAt(_tmpCreatedAt);
                    // updatedAt follows the same Long-then-converter path as createdAt, through
                    // the same converter instance.
                    final Long _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    final Date _tmpUpdatedAt;
                    _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_2);
                    _tmpCollection.setUpdatedAt(_tmpUpdatedAt);
                    final Long _tmpSiteId;
                    // siteId stays a nullable Long, so a NULL here reaches the Collection as null,
                    // unlike the primitive counters below.
                    if (_cursor.isNull(_cursorIndexOfSiteId)) {
                        _tmpSiteId = null;
                    } else {
                        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
                    }
                    _tmpCollection.setSiteId(_tmpSiteId);
                    final String _tmpSlug;
                    if (_cursor.isNull(_cursorIndexOfSlug)) {
                        _tmpSlug = null;
                    } else {
                        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
                    }
                    _tmpCollection.setSlug(_tmpSlug);
                    final boolean _tmpHasFreeVideos;
                    final int _tmp_3;
                    // Booleans are stored as integers. Any non-zero value, such as 1 or -1, means
                    // true; 0, or a NULL cell read as 0, means false.
                    _tmp_3 = _cursor.getInt(_cursorIndexOfHasFreeVideos);
                    _tmpHasFreeVideos = _tmp_3 != 0;
                    _tmpCollection.setHasFreeVideos(_tmpHasFreeVideos);
                    final CollectionType _tmpType;
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfType);
                    }
                    // The stored type text goes through the collection-type converter, with NULL
                    // passed in as null.
                    _tmpType = __collectionTypeConverter.fromString(_tmp_4);
                    _tmpCollection.setType(_tmpType);
                    final int _tmpItemsCount;
                    // The items, files, videos and seasons counters are primitive ints, so a NULL
                    // cell is read as 0. To callers, "unknown" and "zero" therefore look the same
                    // for these four.
                    _tmpItemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
                    _tmpCollection.setItemsCount(_tmpItemsCount);
                    final int _tmpFilesCount;
                    _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
                    _tmpCollection.setFilesCount(_tmpFilesCount);
                    final int _tmpVideosCount;
                    _tmpVideosCount = _cursor.getInt(_cursorIndexOfVideosCount);
                    _tmpCollection.setVideosCount(_tmpVideosCount);
                    final int _tmpSeasonsCount;
                    _tmpSeasonsCount = _cursor.getInt(_cursorIndexOfSeasonsCount);
                    _tmpCollection.setSeasonsCount(_tmpSeasonsCount);
                    final Integer _tmpEpisodesCount;
                    // episodesCount alone among the counters is a nullable Integer. A NULL stays
                    // null, which keeps an unset count apart from 0.
                    if (_cursor.isNull(_cursorIndexOfEpisodesCount)) {
                        _tmpEpisodesCount = null;
                    } else {
                        _tmpEpisodesCount = _cursor.getInt(_cursorIndexOfEpisodesCount);
                    }
                    _tmpCollection.setEpisodesCount(_tmpEpisodesCount);
                    final boolean _tmpIsFeatured;
                    final int _tmp_5;
                    // isFeatured follows the same integer rule as hasFreeVideos: non-zero means
                    // true, while 0 or NULL means false.
                    _tmp_5 = _cursor.getInt(_cursorIndexOfIsFeatured);
                    _tmpIsFeatured = _tmp_5 != 0;
                    _tmpCollection.setFeatured(_tmpIsFeatured);
                    final Long _tmpTrailerId;
                    // trailerId is a nullable Long; a NULL cell yields a Collection without a
                    // trailer id rather than id 0.
                    if (_cursor.isNull(_cursorIndexOfTrailerId)) {
                        _tmpTrailerId = null;
                    } else {
                        _tmpTrailerId = _cursor.getLong(_cursorIndexOfTrailerId);
                    }
                    _tmpCollection.setTrailerId(_tmpTrailerId);
                    final String _tmpPageUrl;
                    if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                        _tmpPageUrl = null;
                    } else {
                        _tmpPageUrl = _cursor.getString(_cursorIndexOfPageUrl);
                    }
                    _tmpCollection.setPageUrl(_tmpPageUrl);
                    final ThumbnailType _tmpThumbnailType;
                    final String _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfThumbnailType)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getString(_cursorIndexOfThumbnailType);
                    }
                    // The thumbnailType text goes through its own converter, separate from the
                    // thumbnail image columns.
                    _tmpThumbnailType = __thumbnailTypeConverter.fromString(_tmp_6);
                    _tmpCollection.setThumbnailType(_tmpThumbnailType);
                    final String _tmpAnalyticsTitle;
                    if (_cursor.isNull(_cursorIndexOfAnalyticsTitle)) {
                        _tmpAnalyticsTitle = null;
                    } else {
                        _tmpAnalyticsTitle = _cursor.getString(_cursorIndexOfAnalyticsTitle);
                    }
                    _tmpCollection.setAnalyticsTitle(_tmpAnalyticsTitle);
                    // Duration and thumbnails were computed before the Collection existed and are
                    // attached here. Whether they are null was decided by the checks above, not by
                    // these setters.
                    _tmpCollection.setDuration(_tmpDuration);
                    _tmpCollection.setThumbnails(_tmpThumbnails);
                } else {
                    // Reached only when every collection-side column was NULL. The list still gets
                    // an entry for this row, carrying the position.
                    _tmpCollection = null;
                }
                final IndexedCollection _item;
                // Pairs the possibly null collection with its position, so callers of this method
                // must null-check the collection.
                _item = new IndexedCollection(_tmpCollection,_tmpChildPosition);
                _result.add(_item);
            }
            // Returns the sorted list, which is empty when the parent has no links that match a
            // collection.
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws, for
            // example from a converter.
            _cursor.close();
            // Returns the query object to Room's pool; it must not be used after this point.
            _statement.release();
        }
    }

    // Same shape as collectionItems, but it joins videos where child_type is 0 and builds Video
    // objects. Relationships whose child_id has no videos row are left out. A stored live status
    // outside the five known names makes the whole call throw.
    @Override
    public List<IndexedVideo> videoItems(final long parentId, final int parentType) {
        // Only the joined table and the child_type constant differ from the collection query;
        // ordering by child_position ascending is the same.
        final String _sql = "\n        SELECT * FROM (\n        SELECT * FROM item_relationships AS i\n        WHERE i.parent_id = ? AND i.parent_type = ?\n        ) as rel\n        INNER JOIN videos\n        ON rel.child_type = 0 AND videos.id = rel.child_id\n        ORDER BY rel.child_position ASC\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, parentType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column lookups again start with child_position from the relationship side, followed
            // by the video table's own column names.
            final int _cursorIndexOfChildPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "child_position");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pageUrl");
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            // canonicalCollectionId is kept as a nullable Long further down.
            final int _cursorIndexOfCanonicalCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalCollectionId");
            final int _cursorIndexOfCommentsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsEnabled");
            // The stored column is isFree, while the index variable and the setter drop the "is";
            // the lookup must use the stored name.
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
            // liveStatus is stored as text and mapped by the private helper at the end of the
            // class, not by a converter field.
            final int _cursorIndexOfLiveStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStatus");
            final int _cursorIndexOfLiveVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiveVideo");
            final int _cursorIndexOfLiveEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "liveEventId");
            final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
            final int _cursorIndexOfProductIds = CursorUtil.getColumnIndexOrThrow(_cursor, "productIds");
            final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledAt");
            final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
            final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
            // trailer is an integer flag turned into a boolean below, unlike the collection's
            // trailerId, which holds an id.
            final int _cursorIndexOfTrailer = CursorUtil.getColumnIndexOrThrow(_cursor, "trailer");
            final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_small");
            final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_medium");
            final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_large");
            final int _cursorIndexOfExtraLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_extraLarge");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_source");
            final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_blurred");
            final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_small");
            final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_medium");
            final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_large");
            final int _cursorIndexOfExtraLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_extraLarge");
            final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_source");
            final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_blurred");
            final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_small");
            final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_medium");
            final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_large");
            final int _cursorIndexOfExtraLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_extraLarge");
            final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_source");
            final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_blurred");
            final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_small");
            final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_medium");
            final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_large");
            final int _cursorIndexOfExtraLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_extraLarge");
            final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_source");
            final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_blurred");
            final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_small");
            final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_medium");
            final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_large");
            final int _cursorIndexOfExtraLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_extraLarge");
            final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_source");
            final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_blurred");
            final int _cursorIndexOfSmall_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_small");
            final int _cursorIndexOfMedium_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_medium");
            final int _cursorIndexOfLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_large");
            final int _cursorIndexOfExtraLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_extraLarge");
            final int _cursorIndexOfSource_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_source");
            final int _cursorIndexOfBlurred_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_blurred");
            final int _cursorIndexOfSmall_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_small");
            final int _cursorIndexOfMedium_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_medium");
            final int _cursorIndexOfLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_large");
            final int _cursorIndexOfExtraLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_extraLarge");
            final int _cursorIndexOfSource_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_source");
            final int _cursorIndexOfBlurred_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_blurred");
            final int _cursorIndexOfSmall_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_small");
            final int _cursorIndexOfMedium_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_medium");
            final int _cursorIndexOfLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_large");
            final int _cursorIndexOfExtraLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_extraLarge");
            final int _cursorIndexOfSource_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_source");
            final int _cursorIndexOfBlurred_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_blurred");
            // seconds is looked up after the thumbnail columns, but it still takes part in the
            // null test and feeds Duration.
            final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
            // Capacity again comes from the cursor's row count.
            final List<IndexedVideo> _result = new ArrayList<IndexedVideo>(_cursor.getCount());
            // Produces one IndexedVideo per joined row, in child_position order.
            while (_cursor.moveToNext()) {
                final int _tmpChildPosition;
                // The position is taken before the null test, exactly as in collectionItems.
                _tmpChildPosition = _cursor.getInt(_cursorIndexOfChildPosition);
                final Video _tmpVideo;
                // A Video is built when any video-side column, including the 48 thumbnail columns
                // and seconds, holds a value. A row where all of them are NULL yields a null video
                // with its position.
                if (!(_cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfPageUrl) && _cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfCanonicalCollectionId) && _cursor.isNull(_cursorIndexOfCommentsEnabled) && _cursor.isNull(_cursorIndexOfFree) && _cursor.isNull(_cursorIndexOfLiveStatus) && _cursor.isNull(_cursorIndexOfLiveVideo) && _cursor.isNull(_cursorIndexOfLiveEventId) && _cursor.isNull(_cursorIndexOfMetadata) && _cursor.isNull(_cursorIndexOfProductIds) && _cursor.isNull(_cursorIndexOfScheduledAt) && _cursor.isNull(_cursorIndexOfShortDescription) && _cursor.isNull(_cursorIndexOfSlug) && _cursor.isNull(_cursorIndexOfTrailer) && _cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7) && _cursor.isNull(_cursorIndexOfSeconds))) {
                    final ThumbnailsImp _tmpThumbnails;
                    // In this reader, thumbnails are assembled before Duration. Both are local
                    // values attached after the Video is created, so the order has no effect on
                    // the result.
                    if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                        final Thumbnail _tmpThumbnails16x9;
                        // 16x9 group of the video row: built when any of its six cells is set,
                        // with each cell copied as a string or null.
                        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
                            final String _tmpSmall;
                            if (_cursor.isNull(_cursorIndexOfSmall)) {
                                _tmpSmall = null;
                            } else {
                                _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
                            }
                            final String _tmpMedium;
                            if (_cursor.isNull(_cursorIndexOfMedium)) {
                                _tmpMedium = null;
                            } else {
                                _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
                            }
                            final String _tmpLarge;
                            if (_cursor.isNull(_cursorIndexOfLarge)) {
                                _tmpLarge = null;
                            } else {
                                _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
                            }
                            final String _tmpExtraLarge;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge)) {
                                _tmpExtraLarge = null;
                            } else {
                                _tmpExtraLarge = _cursor.getString(_cursorIndexOfExtraLarge);
                            }
                            final String _tmpSource;
                            if (_cursor.isNull(_cursorIndexOfSource)) {
                                _tmpSource = null;
                            } else {
                                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                            }
                            final String _tmpBlurred;
                            if (_cursor.isNull(_cursorIndexOfBlurred)) {
                                _tmpBlurred = null;
                            } else {
                                _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
                            }
                            // Same positional order as in collectionItems: small, medium, large,
                            // extraLarge, source, blurred.
                            _tmpThumbnails16x9 = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpExtraLarge,_tmpSource,_tmpBlurred);
                        } else {
                            _tmpThumbnails16x9 = null;
                        }
                        final Thumbnail _tmpThumbnails1x1;
                        // 1x1 group for videos. For example, small_1 and source_1 set with the
                        // other four NULL gives Thumbnail(small, null, null, null, source, null).
                        if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
                            final String _tmpSmall_1;
                            if (_cursor.isNull(_cursorIndexOfSmall_1)) {
                                _tmpSmall_1 = null;
                            } else {
                                _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
                            }
                            final String _tmpMedium_1;
                            if (_cursor.isNull(_cursorIndexOfMedium_1)) {
                                _tmpMedium_1 = null;
                            } else {
                                _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
                            }
                            final String _tmpLarge_1;
                            if (_cursor.isNull(_cursorIndexOfLarge_1)) {
                                _tmpLarge_1 = null;
                            } else {
                                _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
                            }
                            final String _tmpExtraLarge_1;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_1)) {
                                _tmpExtraLarge_1 = null;
                            } else {
                                _tmpExtraLarge_1 = _cursor.getString(_cursorIndexOfExtraLarge_1);
                            }
                            final String _tmpSource_1;
                            if (_cursor.isNull(_cursorIndexOfSource_1)) {
                                _tmpSource_1 = null;
                            } else {
                                _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
                            }
                            final String _tmpBlurred_1;
                            if (_cursor.isNull(_cursorIndexOfBlurred_1)) {
                                _tmpBlurred_1 = null;
                            } else {
                                _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
                            }
                            _tmpThumbnails1x1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpExtraLarge_1,_tmpSource_1,_tmpBlurred_1);
                        } else {
                            _tmpThumbnails1x1 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3;
                        // 2x3 group for videos, decided only by the _2 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
                            final String _tmpSmall_2;
                            if (_cursor.isNull(_cursorIndexOfSmall_2)) {
                                _tmpSmall_2 = null;
                            } else {
                                _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
                            }
                            final String _tmpMedium_2;
                            if (_cursor.isNull(_cursorIndexOfMedium_2)) {
                                _tmpMedium_2 = null;
                            } else {
                                _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
                            }
                            final String _tmpLarge_2;
                            if (_cursor.isNull(_cursorIndexOfLarge_2)) {
                                _tmpLarge_2 = null;
                            } else {
                                _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
                            }
                            final String _tmpExtraLarge_2;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_2)) {
                                _tmpExtraLarge_2 = null;
                            } else {
                                _tmpExtraLarge_2 = _cursor.getString(_cursorIndexOfExtraLarge_2);
                            }
                            final String _tmpSource_2;
                            if (_cursor.isNull(_cursorIndexOfSource_2)) {
                                _tmpSource_2 = null;
                            } else {
                                _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
                            }
                            final String _tmpBlurred_2;
                            if (_cursor.isNull(_cursorIndexOfBlurred_2)) {
                                _tmpBlurred_2 = null;
                            } else {
                                _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
                            }
                            _tmpThumbnails2x3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpExtraLarge_2,_tmpSource_2,_tmpBlurred_2);
                        } else {
                            _tmpThumbnails2x3 = null;
                        }
                        final Thumbnail _tmpThumbnails16x6;
                        // 16x6 group for videos; it is null only when all six _3 cells are NULL.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
                            final String _tmpSmall_3;
                            if (_cursor.isNull(_cursorIndexOfSmall_3)) {
                                _tmpSmall_3 = null;
                            } else {
                                _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
                            }
                            final String _tmpMedium_3;
                            if (_cursor.isNull(_cursorIndexOfMedium_3)) {
                                _tmpMedium_3 = null;
                            } else {
                                _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
                            }
                            final String _tmpLarge_3;
                            if (_cursor.isNull(_cursorIndexOfLarge_3)) {
                                _tmpLarge_3 = null;
                            } else {
                                _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
                            }
                            final String _tmpExtraLarge_3;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_3)) {
                                _tmpExtraLarge_3 = null;
                            } else {
                                _tmpExtraLarge_3 = _cursor.getString(_cursorIndexOfExtraLarge_3);
                            }
                            final String _tmpSource_3;
                            if (_cursor.isNull(_cursorIndexOfSource_3)) {
                                _tmpSource_3 = null;
                            } else {
                                _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
                            }
                            final String _tmpBlurred_3;
                            if (_cursor.isNull(_cursorIndexOfBlurred_3)) {
                                _tmpBlurred_3 = null;
                            } else {
                                _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
                            }
                            _tmpThumbnails16x6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpExtraLarge_3,_tmpSource_3,_tmpBlurred_3);
                        } else {
                            _tmpThumbnails16x6 = null;
                        }
                        final Thumbnail _tmpThumbnails16x14;
                        // 16x14 group for videos from the _4 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
                            final String _tmpSmall_4;
                            if (_cursor.isNull(_cursorIndexOfSmall_4)) {
                                _tmpSmall_4 = null;
                            } else {
                                _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
                            }
                            final String _tmpMedium_4;
                            if (_cursor.isNull(_cursorIndexOfMedium_4)) {
                                _tmpMedium_4 = null;
                            } else {
                                _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
                            }
                            final String _tmpLarge_4;
                            if (_cursor.isNull(_cursorIndexOfLarge_4)) {
                                _tmpLarge_4 = null;
                            } else {
                                _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
                            }
                            final String _tmpExtraLarge_4;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_4)) {
                                _tmpExtraLarge_4 = null;
                            } else {
                                _tmpExtraLarge_4 = _cursor.getString(_cursorIndexOfExtraLarge_4);
                            }
                            final String _tmpSource_4;
                            if (_cursor.isNull(_cursorIndexOfSource_4)) {
                                _tmpSource_4 = null;
                            } else {
                                _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
                            }
                            final String _tmpBlurred_4;
                            if (_cursor.isNull(_cursorIndexOfBlurred_4)) {
                                _tmpBlurred_4 = null;
                            } else {
                                _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
                            }
                            _tmpThumbnails16x14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpExtraLarge_4,_tmpSource_4,_tmpBlurred_4);
                        } else {
                            _tmpThumbnails16x14 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3Featured;
                        // Featured 2x3 group for videos from the _5 columns, separate from the _2
                        // set.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5))) {
                            final String _tmpSmall_5;
                            if (_cursor.isNull(_cursorIndexOfSmall_5)) {
                                _tmpSmall_5 = null;
                            } else {
                                _tmpSmall_5 = _cursor.getString(_cursorIndexOfSmall_5);
                            }
                            final String _tmpMedium_5;
                            if (_cursor.isNull(_cursorIndexOfMedium_5)) {
                                _tmpMedium_5 = null;
                            } else {
                                _tmpMedium_5 = _cursor.getString(_cursorIndexOfMedium_5);
                            }
                            final String _tmpLarge_5;
                            if (_cursor.isNull(_cursorIndexOfLarge_5)) {
                                _tmpLarge_5 = null;
                            } else {
                                _tmpLarge_5 = _cursor.getString(_cursorIndexOfLarge_5);
                            }
                            final String _tmpExtraLarge_5;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_5)) {
                                _tmpExtraLarge_5 = null;
                            } else {
                                _tmpExtraLarge_5 = _cursor.getString(_cursorIndexOfExtraLarge_5);
                            }
                            final String _tmpSource_5;
                            if (_cursor.isNull(_cursorIndexOfSource_5)) {
                                _tmpSource_5 = null;
                            } else {
                                _tmpSource_5 = _cursor.getString(_cursorIndexOfSource_5);
                            }
                            final String _tmpBlurred_5;
                            if (_cursor.isNull(_cursorIndexOfBlurred_5)) {
                                _tmpBlurred_5 = null;
                            } else {
                                _tmpBlurred_5 = _cursor.getString(_cursorIndexOfBlurred_5);
                            }
                            _tmpThumbnails2x3Featured = new Thumbnail(_tmpSmall_5,_tmpMedium_5,_tmpLarge_5,_tmpExtraLarge_5,_tmpSource_5,_tmpBlurred_5);
                        } else {
                            _tmpThumbnails2x3Featured = null;
                        }
                        final Thumbnail _tmpThumbnails16x9Background;
                        // Background group for videos from the _6 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6))) {
                            final String _tmpSmall_6;
                            if (_cursor.isNull(_cursorIndexOfSmall_6)) {
                                _tmpSmall_6 = null;
                            } else {
                                _tmpSmall_6 = _cursor.getString(_cursorIndexOfSmall_6);
                            }
                            final String _tmpMedium_6;
                            if (_cursor.isNull(_cursorIndexOfMedium_6)) {
                                _tmpMedium_6 = null;
                            } else {
                                _tmpMedium_6 = _cursor.getString(_cursorIndexOfMedium_6);
                            }
                            final String _tmpLarge_6;
                            if (_cursor.isNull(_cursorIndexOfLarge_6)) {
                                _tmpLarge_6 = null;
                            } else {
                                _tmpLarge_6 = _cursor.getString(_cursorIndexOfLarge_6);
                            }
                            final String _tmpExtraLarge_6;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_6)) {
                                _tmpExtraLarge_6 = null;
                            } else {
                                _tmpExtraLarge_6 = _cursor.getString(_cursorIndexOfExtraLarge_6);
                            }
                            final String _tmpSource_6;
                            if (_cursor.isNull(_cursorIndexOfSource_6)) {
                                _tmpSource_6 = null;
                            } else {
                                _tmpSource_6 = _cursor.getString(_cursorIndexOfSource_6);
                            }
                            final String _tmpBlurred_6;
                            if (_cursor.isNull(_cursorIndexOfBlurred_6)) {
                                _tmpBlurred_6 = null;
                            } else {
                                _tmpBlurred_6 = _cursor.getString(_cursorIndexOfBlurred_6);
                            }
                            _tmpThumbnails16x9Background = new Thumbnail(_tmpSmall_6,_tmpMedium_6,_tmpLarge_6,_tmpExtraLarge_6,_tmpSource_6,_tmpBlurred_6);
                        } else {
                            _tmpThumbnails16x9Background = null;
                        }
                        final Thumbnail _tmpThumbnails12x5Logo;
                        // Logo group for videos from the _7 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                            final String _tmpSmall_7;
                            if (_cursor.isNull(_cursorIndexOfSmall_7)) {
                                _tmpSmall_7 = null;
                            } else {
                                _tmpSmall_7 = _cursor.getString(_cursorIndexOfSmall_7);
                            }
                            final String _tmpMedium_7;
                            if (_cursor.isNull(_cursorIndexOfMedium_7)) {
                                _tmpMedium_7 = null;
                            } else {
                                _tmpMedium_7 = _cursor.getString(_cursorIndexOfMedium_7);
                            }
                            final String _tmpLarge_7;
                            if (_cursor.isNull(_cursorIndexOfLarge_7)) {
                                _tmpLarge_7 = null;
                            } else {
                                _tmpLarge_7 = _cursor.getString(_cursorIndexOfLarge_7);
                            }
                            final String _tmpExtraLarge_7;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_7)) {
                                _tmpExtraLarge_7 = null;
                            } else {
                                _tmpExtraLarge_7 = _cursor.getString(_cursorIndexOfExtraLarge_7);
                            }
                            final String _tmpSource_7;
                            if (_cursor.isNull(_cursorIndexOfSource_7)) {
                                _tmpSource_7 = null;
                            } else {
                                _tmpSource_7 = _cursor.getString(_cursorIndexOfSource_7);
                            }
                            final String _tmpBlurred_7;
                            if (_cursor.isNull(_cursorIndexOfBlurred_7)) {
                                _tmpBlurred_7 = null;
                            } else {
                                _tmpBlurred_7 = _cursor.getString(_cursorIndexOfBlurred_7);
                            }
                            _tmpThumbnails12x5Logo = new Thumbnail(_tmpSmall_7,_tmpMedium_7,_tmpLarge_7,_tmpExtraLarge_7,_tmpSource_7,_tmpBlurred_7);
                        } else {
                            _tmpThumbnails12x5Logo = null;
                        }
                        // The eight groups are wrapped in the same order as for collections, so
                        // video and collection thumbnails line up slot for slot.
                        _tmpThumbnails = new ThumbnailsImp(_tmpThumbnails16x9,_tmpThumbnails1x1,_tmpThumbnails2x3,_tmpThumbnails16x6,_tmpThumbnails16x14,_tmpThumbnails2x3Featured,_tmpThumbnails16x9Background,_tmpThumbnails12x5Logo);
                    } else {
                        _tmpThumbnails = null;
                    }
                    final Duration _tmpDuration;
                    // Duration comes from the seconds column. A stored 0 still produces new
                    // Duration(0), because only NULL means absent.
                    if (!_cursor.isNull(_cursorIndexOfSeconds)) {
                        final long _tmp;
                        _tmp = _cursor.getLong(_cursorIndexOfSeconds);
                        _tmpDuration = new Duration(_tmp);
                    } else {
                        _tmpDuration = null;
                    }
                    // The Video is filled through setters in the same order its columns were
                    // looked up.
                    _tmpVideo = new Video();
                    final Date _tmpCreatedAt;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
                    }
                    // createdAt goes through the shared date converter, with NULL passed in as
                    // null.
                    _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_1);
                    _tmpVideo.setCreatedAt(_tmpCreatedAt);
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    _tmpVideo.setDescription(_tmpDescription);
                    final long _tmpId;
                    // id is a primitive long, so a NULL becomes 0, just as for collections.
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _tmpVideo.setId(_tmpId);
                    final String _tmpPageUrl;
                    if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                        _tmpPageUrl = null;
                    } else {
                        _tmpPageUrl = _cursor.getString(_cursorIndexOfPageUrl);
                    }
                    _tmpVideo.setPageUrl(_tmpPageUrl);
                    final Long _tmpSiteId;
                    if (_cursor.isNull(_cursorIndexOfSiteId)) {
                        _tmpSiteId = null;
                    } else {
                        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
                    }
                    // siteId is kept nullable, so a NULL does not turn into 0.
                    _tmpVideo.setSiteId(_tmpSiteId);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    _tmpVideo.setTitle(_tmpTitle);
                    final Date _tmpUpdatedAt;
                    final Long _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_2);
                    // updatedAt uses the same converter path as createdAt.
                    _tmpVideo.setUpdatedAt(_tmpUpdatedAt);
                    final Long _tmpCanonicalCollectionId;
                    if (_cursor.isNull(_cursorIndexOfCanonicalCollectionId)) {
                        _tmpCanonicalCollectionId = null;
                    } else {
                        // A NULL canonicalCollectionId stays null, so callers can tell when no
                        // collection id is stored.
                        _tmpCanonicalCollectionId = _cursor.getLong(_cursorIndexOfCanonicalCollectionId);
                    }
                    _tmpVideo.setCanonicalCollectionId(_tmpCanonicalCollectionId);
                    final boolean _tmpCommentsEnabled;
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfCommentsEnabled);
                    // commentsEnabled is true for any non-zero integer; a NULL cell reads as 0 and
                    // becomes false.
                    _tmpCommentsEnabled = _tmp_3 != 0;
                    _tmpVideo.setCommentsEnabled(_tmpCommentsEnabled);
                    final boolean _tmpFree;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfFree);
                    // The isFree column maps to setFree with the same non-zero rule.
                    _tmpFree = _tmp_4 != 0;
                    _tmpVideo.setFree(_tmpFree);
                    final LiveStatus _tmpLiveStatus;
                    final String _tmp_5;
                    // liveStatus is read with getString and no NULL check. A NULL cell reaches the
                    // helper as null and yields a null status, while any text other than the five
                    // known names throws IllegalArgumentException out of videoItems.
                    _tmp_5 = _cursor.getString(_cursorIndexOfLiveStatus);
                    _tmpLiveStatus = __liveStatus_stringToLiveStatus(_tmp_5);
                    _tmpVideo.setLiveStatus(_tmpLiveStatus);
                    final boolean _tmpLiveVideo;
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfLiveVideo);
                    // isLiveVideo becomes the liveVideo boolean through the integer rule.
                    _tmpLiveVideo = _tmp_6 != 0;
                    _tmpVideo.setLiveVideo(_tmpLiveVideo);
                    final Long _tmpLiveEventId;
                    if (_cursor.isNull(_cursorIndexOfLiveEventId)) {
                        _tmpLiveEventId = null;
                    } else {
                        // liveEventId is a nullable Long, so a video without an event keeps null
                        // here.
                        _tmpLiveEventId = _cursor.getLong(_cursorIndexOfLiveEventId);
                    }
                    _tmpVideo.setLiveEventId(_tmpLiveEventId);
                    final Metadata _tmpMetadata;
                    final String _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfMetadata)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getString(_cursorIndexOfMetadata);
                    }
                    // The metadata text goes through the metadata converter, with NULL handed over
                    // as null.
                    _tmpMetadata = __metadataTypeConverter.toMetadata(_tmp_7);
                    _tmpVideo.setMetadata(_tmpMetadata);
                    final List<Long> _tmpProductIds;
                    final String _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfProductIds)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getString(_cursorIndexOfProductIds);
                    }
                    // The productIds text becomes a List<Long> through the list converter; NULL is
                    // passed in as null.
                    _tmpProductIds = __longListTypeConverter.toLongList(_tmp_8);
                    _tmpVideo.setProductIds(_tmpProductIds);
                    final Date _tmpScheduledAt;
                    final Long _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfScheduledAt)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getLong(_cursorIndexOfScheduledAt);
                    }
                    // scheduledAt is converted like the other dates, from a nullable Long.
                    _tmpScheduledAt = __dateTypeConverter.toDate(_tmp_9);
                    _tmpVideo.setScheduledAt(_tmpScheduledAt);
                    final String _tmpShortDescription;
                    if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                        _tmpShortDescription = null;
                    } else {
                        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                    }
                    // shortDescription and slug are plain nullable strings, copied as they are.
                    _tmpVideo.setShortDescription(_tmpShortDescription);
                    final String _tmpSlug;
                    if (_cursor.isNull(_cursorIndexOfSlug)) {
                        _tmpSlug = null;
                    } else {
                        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
                    }
                    _tmpVideo.setSlug(_tmpSlug);
                    final boolean _tmpTrailer;
                    final int _tmp_10;
                    // trailer is a primitive flag: 1 gives true, and 0 or NULL gives false.
                    _tmp_10 = _cursor.getInt(_cursorIndexOfTrailer);
                    _tmpTrailer = _tmp_10 != 0;
                    _tmpVideo.setTrailer(_tmpTrailer);
                    // Thumbnails and Duration, built before the Video existed, are attached last.
                    _tmpVideo.setThumbnails(_tmpThumbnails);
                    _tmpVideo.setDuration(_tmpDuration);
                } else {
                    // Reached only when every video-side column was NULL.
                    _tmpVideo = null;
                }
                final IndexedVideo _item;
                // Pairs the possibly null video with its relationship position.
                _item = new IndexedVideo(_tmpVideo,_tmpChildPosition);
                _result.add(_item);
            }
            // An empty list means the parent has no links that match a videos row.
            return _result;
        } finally {
            // Cleanup runs even when the live status helper throws partway through the rows.
            _cursor.close();
            _statement.release();
        }
    }

    // Joins products where child_type is 2 and builds OTTProduct objects. Three nested parts,
    // PreOrder, Skus and Tier, are each created only when at least one of their own columns is
    // non-NULL. Relationships without a matching products row are dropped by the inner join.
    @Override
    public List<IndexedProduct> productItems(final long parentId, final int parentType) {
        // Same query shape as the other readers; only the joined table and the child_type constant
        // change.
        final String _sql = "\n        SELECT * FROM (\n        SELECT * FROM item_relationships AS i\n        WHERE i.parent_id = ? AND i.parent_type = ?\n        ) as rel\n        INNER JOIN products\n        ON rel.child_type = 2 AND products.id = rel.child_id\n        ORDER BY rel.child_position ASC\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, parentType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The lookups start with child_position, then the product table's scalar columns,
            // thumbnails and nested-part columns.
            final int _cursorIndexOfChildPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "child_position");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pageUrl");
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsCount");
            // rentalAccessPeriodInSeconds is kept as a nullable Long below, so a NULL is not read
            // as 0.
            final int _cursorIndexOfRentalAccessPeriodInSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "rentalAccessPeriodInSeconds");
            // trailerVideoId holds an id as a nullable Long, unlike the video reader's trailer
            // flag.
            final int _cursorIndexOfTrailerVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerVideoId");
            final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_small");
            final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_medium");
            final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_large");
            final int _cursorIndexOfExtraLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_extraLarge");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_source");
            final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_blurred");
            final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_small");
            final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_medium");
            final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_large");
            final int _cursorIndexOfExtraLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_extraLarge");
            final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_source");
            final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_blurred");
            final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_small");
            final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_medium");
            final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_large");
            final int _cursorIndexOfExtraLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_extraLarge");
            final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_source");
            final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_blurred");
            final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_small");
            final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_medium");
            final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_large");
            final int _cursorIndexOfExtraLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_extraLarge");
            final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_source");
            final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_blurred");
            final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_small");
            final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_medium");
            final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_large");
            final int _cursorIndexOfExtraLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_extraLarge");
            final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_source");
            final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_blurred");
            final int _cursorIndexOfSmall_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_small");
            final int _cursorIndexOfMedium_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_medium");
            final int _cursorIndexOfLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_large");
            final int _cursorIndexOfExtraLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_extraLarge");
            final int _cursorIndexOfSource_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_source");
            final int _cursorIndexOfBlurred_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_blurred");
            final int _cursorIndexOfSmall_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_small");
            final int _cursorIndexOfMedium_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_medium");
            final int _cursorIndexOfLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_large");
            final int _cursorIndexOfExtraLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_extraLarge");
            final int _cursorIndexOfSource_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_source");
            final int _cursorIndexOfBlurred_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_blurred");
            final int _cursorIndexOfSmall_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_small");
            final int _cursorIndexOfMedium_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_medium");
            final int _cursorIndexOfLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_large");
            final int _cursorIndexOfExtraLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_extraLarge");
            final int _cursorIndexOfSource_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_source");
            final int _cursorIndexOfBlurred_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_blurred");
            // The preorder_* columns feed PreOrder. The index variables drop the prefix, so
            // Enabled and ReleaseDate here refer only to these two columns.
            final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "preorder_enabled");
            final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "preorder_releaseDate");
            // The four skus_* columns are nullable strings feeding Skus, in this declared order.
            final int _cursorIndexOfGooglePurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "skus_googlePurchase");
            final int _cursorIndexOfGoogleRental = CursorUtil.getColumnIndexOrThrow(_cursor, "skus_googleRental");
            final int _cursorIndexOfAmazonPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "skus_amazonPurchase");
            final int _cursorIndexOfAmazonRental = CursorUtil.getColumnIndexOrThrow(_cursor, "skus_amazonRental");
            // The tier_* columns feed Tier. Here _cursorIndexOfFree points at tier_free, not at an
            // isFree column as in the video reader.
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_level");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "tier_free");
            // Capacity comes from the cursor's row count, as in the other readers.
            final List<IndexedProduct> _result = new ArrayList<IndexedProduct>(_cursor.getCount());
            // One IndexedProduct per joined row, in child_position order.
            while (_cursor.moveToNext()) {
                final int _tmpChildPosition;
                // The position comes from the relationship side and is kept even when the product
                // is null.
                _tmpChildPosition = _cursor.getInt(_cursorIndexOfChildPosition);
                final OTTProduct _tmpOTTProduct;
                // The null test covers the pre-order, skus and tier columns too. For example, a
                // row with only one skus_* column set still produces a product, with id 0 and
                // mostly null fields.
                if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfPageUrl) && _cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfItemsCount) && _cursor.isNull(_cursorIndexOfRentalAccessPeriodInSeconds) && _cursor.isNull(_cursorIndexOfTrailerVideoId) && _cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7) && _cursor.isNull(_cursorIndexOfEnabled) && _cursor.isNull(_cursorIndexOfReleaseDate) && _cursor.isNull(_cursorIndexOfGooglePurchase) && _cursor.isNull(_cursorIndexOfGoogleRental) && _cursor.isNull(_cursorIndexOfAmazonPurchase) && _cursor.isNull(_cursorIndexOfAmazonRental) && _cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfFree))) {
                    final ThumbnailsImp _tmpThumbnails;
                    // The product thumbnail wrapper is built only when one of the 48 thumbnail
                    // columns is set.
                    if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                        final Thumbnail _tmpThumbnails16x9;
                        // 16x9 group of the product row, built from its six unsuffixed columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
                            final String _tmpSmall;
                            if (_cursor.isNull(_cursorIndexOfSmall)) {
                                _tmpSmall = null;
                            } else {
                                _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
                            }
                            final String _tmpMedium;
                            if (_cursor.isNull(_cursorIndexOfMedium)) {
                                _tmpMedium = null;
                            } else {
                                _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
                            }
                            final String _tmpLarge;
                            if (_cursor.isNull(_cursorIndexOfLarge)) {
                                _tmpLarge = null;
                            } else {
                                _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
                            }
                            final String _tmpExtraLarge;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge)) {
                                _tmpExtraLarge = null;
                            } else {
                                _tmpExtraLarge = _cursor.getString(_cursorIndexOfExtraLarge);
                            }
                            final String _tmpSource;
                            if (_cursor.isNull(_cursorIndexOfSource)) {
                                _tmpSource = null;
                            } else {
                                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                            }
                            final String _tmpBlurred;
                            if (_cursor.isNull(_cursorIndexOfBlurred)) {
                                _tmpBlurred = null;
                            } else {
                                _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
                            }
                            // The Thumbnail argument order is unchanged from the other readers.
                            _tmpThumbnails16x9 = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpExtraLarge,_tmpSource,_tmpBlurred);
                        } else {
                            _tmpThumbnails16x9 = null;
                        }
                        final Thumbnail _tmpThumbnails1x1;
                        // 1x1 group of the product row, using the _1 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
                            final String _tmpSmall_1;
                            if (_cursor.isNull(_cursorIndexOfSmall_1)) {
                                _tmpSmall_1 = null;
                            } else {
                                _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
                            }
                            final String _tmpMedium_1;
                            if (_cursor.isNull(_cursorIndexOfMedium_1)) {
                                _tmpMedium_1 = null;
                            } else {
                                _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
                            }
                            final String _tmpLarge_1;
                            if (_cursor.isNull(_cursorIndexOfLarge_1)) {
                                _tmpLarge_1 = null;
                            } else {
                                _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
                            }
                            final String _tmpExtraLarge_1;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_1)) {
                                _tmpExtraLarge_1 = null;
                            } else {
                                _tmpExtraLarge_1 = _cursor.getString(_cursorIndexOfExtraLarge_1);
                            }
                            final String _tmpSource_1;
                            if (_cursor.isNull(_cursorIndexOfSource_1)) {
                                _tmpSource_1 = null;
                            } else {
                                _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
                            }
                            final String _tmpBlurred_1;
                            if (_cursor.isNull(_cursorIndexOfBlurred_1)) {
                                _tmpBlurred_1 = null;
                            } else {
                                _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
                            }
                            _tmpThumbnails1x1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpExtraLarge_1,_tmpSource_1,_tmpBlurred_1);
                        } else {
                            _tmpThumbnails1x1 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3;
                        // 2x3 group of the product row, using the _2 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
                            final String _tmpSmall_2;
                            if (_cursor.isNull(_cursorIndexOfSmall_2)) {
                                _tmpSmall_2 = null;
                            } else {
                                _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
                            }
                            final String _tmpMedium_2;
                            if (_cursor.isNull(_cursorIndexOfMedium_2)) {
                                _tmpMedium_2 = null;
                            } else {
                                _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
                            }
                            final String _tmpLarge_2;
                            if (_cursor.isNull(_cursorIndexOfLarge_2)) {
                                _tmpLarge_2 = null;
                            } else {
                                _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
                            }
                            final String _tmpExtraLarge_2;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_2)) {
                                _tmpExtraLarge_2 = null;
                            } else {
                                _tmpExtraLarge_2 = _cursor.getString(_cursorIndexOfExtraLarge_2);
                            }
                            final String _tmpSource_2;
                            if (_cursor.isNull(_cursorIndexOfSource_2)) {
                                _tmpSource_2 = null;
                            } else {
                                _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
                            }
                            final String _tmpBlurred_2;
                            if (_cursor.isNull(_cursorIndexOfBlurred_2)) {
                                _tmpBlurred_2 = null;
                            } else {
                                _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
                            }
                            _tmpThumbnails2x3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpExtraLarge_2,_tmpSource_2,_tmpBlurred_2);
                        } else {
                            _tmpThumbnails2x3 = null;
                        }
                        final Thumbnail _tmpThumbnails16x6;
                        // 16x6 group of the product row, using the _3 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
                            final String _tmpSmall_3;
                            if (_cursor.isNull(_cursorIndexOfSmall_3)) {
                                _tmpSmall_3 = null;
                            } else {
                                _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
                            }
                            final String _tmpMedium_3;
                            if (_cursor.isNull(_cursorIndexOfMedium_3)) {
                                _tmpMedium_3 = null;
                            } else {
                                _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
                            }
                            final String _tmpLarge_3;
                            if (_cursor.isNull(_cursorIndexOfLarge_3)) {
                                _tmpLarge_3 = null;
                            } else {
                                _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
                            }
                            final String _tmpExtraLarge_3;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_3)) {
                                _tmpExtraLarge_3 = null;
                            } else {
                                _tmpExtraLarge_3 = _cursor.getString(_cursorIndexOfExtraLarge_3);
                            }
                            final String _tmpSource_3;
                            if (_cursor.isNull(_cursorIndexOfSource_3)) {
                                _tmpSource_3 = null;
                            } else {
                                _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
                            }
                            final String _tmpBlurred_3;
                            if (_cursor.isNull(_cursorIndexOfBlurred_3)) {
                                _tmpBlurred_3 = null;
                            } else {
                                _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
                            }
                            _tmpThumbnails16x6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpExtraLarge_3,_tmpSource_3,_tmpBlurred_3);
                        } else {
                            _tmpThumbnails16x6 = null;
                        }
                        final Thumbnail _tmpThumbnails16x14;
                        // 16x14 group of the product row, using the _4 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
                            final String _tmpSmall_4;
                            if (_cursor.isNull(_cursorIndexOfSmall_4)) {
                                _tmpSmall_4 = null;
                            } else {
                                _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
                            }
                            final String _tmpMedium_4;
                            if (_cursor.isNull(_cursorIndexOfMedium_4)) {
                                _tmpMedium_4 = null;
                            } else {
                                _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
                            }
                            final String _tmpLarge_4;
                            if (_cursor.isNull(_cursorIndexOfLarge_4)) {
                                _tmpLarge_4 = null;
                            } else {
                                _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
                            }
                            final String _tmpExtraLarge_4;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_4)) {
                                _tmpExtraLarge_4 = null;
                            } else {
                                _tmpExtraLarge_4 = _cursor.getString(_cursorIndexOfExtraLarge_4);
                            }
                            final String _tmpSource_4;
                            if (_cursor.isNull(_cursorIndexOfSource_4)) {
                                _tmpSource_4 = null;
                            } else {
                                _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
                            }
                            final String _tmpBlurred_4;
                            if (_cursor.isNull(_cursorIndexOfBlurred_4)) {
                                _tmpBlurred_4 = null;
                            } else {
                                _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
                            }
                            _tmpThumbnails16x14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpExtraLarge_4,_tmpSource_4,_tmpBlurred_4);
                        } else {
                            _tmpThumbnails16x14 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3Featured;
                        // Featured 2x3 group of the product row, using the _5 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5))) {
                            final String _tmpSmall_5;
                            if (_cursor.isNull(_cursorIndexOfSmall_5)) {
                                _tmpSmall_5 = null;
                            } else {
                                _tmpSmall_5 = _cursor.getString(_cursorIndexOfSmall_5);
                            }
                            final String _tmpMedium_5;
                            if (_cursor.isNull(_cursorIndexOfMedium_5)) {
                                _tmpMedium_5 = null;
                            } else {
                                _tmpMedium_5 = _cursor.getString(_cursorIndexOfMedium_5);
                            }
                            final String _tmpLarge_5;
                            if (_cursor.isNull(_cursorIndexOfLarge_5)) {
                                _tmpLarge_5 = null;
                            } else {
                                _tmpLarge_5 = _cursor.getString(_cursorIndexOfLarge_5);
                            }
                            final String _tmpExtraLarge_5;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_5)) {
                                _tmpExtraLarge_5 = null;
                            } else {
                                _tmpExtraLarge_5 = _cursor.getString(_cursorIndexOfExtraLarge_5);
                            }
                            final String _tmpSource_5;
                            if (_cursor.isNull(_cursorIndexOfSource_5)) {
                                _tmpSource_5 = null;
                            } else {
                                _tmpSource_5 = _cursor.getString(_cursorIndexOfSource_5);
                            }
                            final String _tmpBlurred_5;
                            if (_cursor.isNull(_cursorIndexOfBlurred_5)) {
                                _tmpBlurred_5 = null;
                            } else {
                                _tmpBlurred_5 = _cursor.getString(_cursorIndexOfBlurred_5);
                            }
                            _tmpThumbnails2x3Featured = new Thumbnail(_tmpSmall_5,_tmpMedium_5,_tmpLarge_5,_tmpExtraLarge_5,_tmpSource_5,_tmpBlurred_5);
                        } else {
                            _tmpThumbnails2x3Featured = null;
                        }
                        final Thumbnail _tmpThumbnails16x9Background;
                        // Background group of the product row, using the _6 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6))) {
                            final String _tmpSmall_6;
                            if (_cursor.isNull(_cursorIndexOfSmall_6)) {
                                _tmpSmall_6 = null;
                            } else {
                                _tmpSmall_6 = _cursor.getString(_cursorIndexOfSmall_6);
                            }
                            final String _tmpMedium_6;
                            if (_cursor.isNull(_cursorIndexOfMedium_6)) {
                                _tmpMedium_6 = null;
                            } else {
                                _tmpMedium_6 = _cursor.getString(_cursorIndexOfMedium_6);
                            }
                            final String _tmpLarge_6;
                            if (_cursor.isNull(_cursorIndexOfLarge_6)) {
                                _tmpLarge_6 = null;
                            } else {
                                _tmpLarge_6 = _cursor.getString(_cursorIndexOfLarge_6);
                            }
                            final String _tmpExtraLarge_6;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_6)) {
                                _tmpExtraLarge_6 = null;
                            } else {
                                _tmpExtraLarge_6 = _cursor.getString(_cursorIndexOfExtraLarge_6);
                            }
                            final String _tmpSource_6;
                            if (_cursor.isNull(_cursorIndexOfSource_6)) {
                                _tmpSource_6 = null;
                            } else {
                                _tmpSource_6 = _cursor.getString(_cursorIndexOfSource_6);
                            }
                            final String _tmpBlurred_6;
                            if (_cursor.isNull(_cursorIndexOfBlurred_6)) {
                                _tmpBlurred_6 = null;
                            } else {
                                _tmpBlurred_6 = _cursor.getString(_cursorIndexOfBlurred_6);
                            }
                            _tmpThumbnails16x9Background = new Thumbnail(_tmpSmall_6,_tmpMedium_6,_tmpLarge_6,_tmpExtraLarge_6,_tmpSource_6,_tmpBlurred_6);
                        } else {
                            _tmpThumbnails16x9Background = null;
                        }
                        final Thumbnail _tmpThumbnails12x5Logo;
                        // Logo group of the product row, using the _7 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                            final String _tmpSmall_7;
                            if (_cursor.isNull(_cursorIndexOfSmall_7)) {
                                _tmpSmall_7 = null;
                            } else {
                                _tmpSmall_7 = _cursor.getString(_cursorIndexOfSmall_7);
                            }
                            final String _tmpMedium_7;
                            if (_cursor.isNull(_cursorIndexOfMedium_7)) {
                                _tmpMedium_7 = null;
                            } else {
                                _tmpMedium_7 = _cursor.getString(_cursorIndexOfMedium_7);
                            }
                            final String _tmpLarge_7;
                            if (_cursor.isNull(_cursorIndexOfLarge_7)) {
                                _tmpLarge_7 = null;
                            } else {
                                _tmpLarge_7 = _cursor.getString(_cursorIndexOfLarge_7);
                            }
                            final String _tmpExtraLarge_7;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_7)) {
                                _tmpExtraLarge_7 = null;
                            } else {
                                _tmpExtraLarge_7 = _cursor.getString(_cursorIndexOfExtraLarge_7);
                            }
                            final String _tmpSource_7;
                            if (_cursor.isNull(_cursorIndexOfSource_7)) {
                                _tmpSource_7 = null;
                            } else {
                                _tmpSource_7 = _cursor.getString(_cursorIndexOfSource_7);
                            }
                            final String _tmpBlurred_7;
                            if (_cursor.isNull(_cursorIndexOfBlurred_7)) {
                                _tmpBlurred_7 = null;
                            } else {
                                _tmpBlurred_7 = _cursor.getString(_cursorIndexOfBlurred_7);
                            }
                            _tmpThumbnails12x5Logo = new Thumbnail(_tmpSmall_7,_tmpMedium_7,_tmpLarge_7,_tmpExtraLarge_7,_tmpSource_7,_tmpBlurred_7);
                        } else {
                            _tmpThumbnails12x5Logo = null;
                        }
                        // Slot order matches the other readers, so product thumbnails line up with
                        // those of videos and collections.
                        _tmpThumbnails = new ThumbnailsImp(_tmpThumbnails16x9,_tmpThumbnails1x1,_tmpThumbnails2x3,_tmpThumbnails16x6,_tmpThumbnails16x14,_tmpThumbnails2x3Featured,_tmpThumbnails16x9Background,_tmpThumbnails12x5Logo);
                    } else {
                        _tmpThumbnails = null;
                    }
                    // PreOrder is built when either of its two columns holds a value, and stays
                    // null only when both are NULL.
                    final OTTProduct.PreOrder _tmpPreOrder;
                    if (!(_cursor.isNull(_cursorIndexOfEnabled) && _cursor.isNull(_cursorIndexOfReleaseDate))) {
                        final boolean _tmpEnabled;
                        final int _tmp;
                        // enabled is read as an int without a NULL check. For example, a release
                        // date set with enabled NULL gives a PreOrder with enabled false and that
                        // date.
                        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
                        _tmpEnabled = _tmp != 0;
                        final Date _tmpReleaseDate;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfReleaseDate);
                        }
                        // The release date goes through the shared date converter, with NULL
                        // passed in as null.
                        _tmpReleaseDate = __dateTypeConverter.toDate(_tmp_1);
                        // PreOrder takes enabled first and the date second.
                        _tmpPreOrder = new OTTProduct.PreOrder(_tmpEnabled,_tmpReleaseDate);
                    } else {
                        _tmpPreOrder = null;
                    }
                    final OTTProduct.Skus _tmpSkus;
                    // Skus is built when any of the four SKU strings is set. For example, only the
                    // second column set gives Skus(null, value, null, null).
                    if (!(_cursor.isNull(_cursorIndexOfGooglePurchase) && _cursor.isNull(_cursorIndexOfGoogleRental) && _cursor.isNull(_cursorIndexOfAmazonPurchase) && _cursor.isNull(_cursorIndexOfAmazonRental))) {
                        final String _tmpGooglePurchase;
                        if (_cursor.isNull(_cursorIndexOfGooglePurchase)) {
                            _tmpGooglePurchase = null;
                        } else {
                            _tmpGooglePurchase = _cursor.getString(_cursorIndexOfGooglePurchase);
                        }
                        final String _tmpGoogleRental;
                        if (_cursor.isNull(_cursorIndexOfGoogleRental)) {
                            _tmpGoogleRental = null;
                        } else {
                            _tmpGoogleRental = _cursor.getString(_cursorIndexOfGoogleRental);
                        }
                        final String _tmpAmazonPurchase;
                        if (_cursor.isNull(_cursorIndexOfAmazonPurchase)) {
                            _tmpAmazonPurchase = null;
                        } else {
                            _tmpAmazonPurchase = _cursor.getString(_cursorIndexOfAmazonPurchase);
                        }
                        final String _tmpAmazonRental;
                        if (_cursor.isNull(_cursorIndexOfAmazonRental)) {
                            _tmpAmazonRental = null;
                        } else {
                            _tmpAmazonRental = _cursor.getString(_cursorIndexOfAmazonRental);
                        }
                        // Arguments follow the declared order of the four skus_* columns.
                        _tmpSkus = new OTTProduct.Skus(_tmpGooglePurchase,_tmpGoogleRental,_tmpAmazonPurchase,_tmpAmazonRental);
                    } else {
                        _tmpSkus = null;
                    }
                    final OTTProduct.Tier _tmpTier;
                    // Tier is built when the level, the free flag, or both are non-NULL.
                    if (!(_cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfFree))) {
                        final Integer _tmpLevel;
                        if (_cursor.isNull(_cursorIndexOfLevel)) {
                            _tmpLevel = null;
                        } else {
                            // level is a nullable Integer, so a missing level stays null rather
                            // than 0.
                            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        }
                        final Boolean _tmpFree;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfFree)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfFree);
                        }
                        // free is kept as a three-state Boolean: NULL becomes null, 0 becomes
                        // false, and any other value, such as 3, becomes true. Unlike the
                        // primitive flags elsewhere, "unknown" is preserved here.
                        if (_tmp_2 == null) {
                            _tmpFree = null;
                        } else {
                            _tmpFree = _tmp_2 != 0;
                        }
                        // Tier takes the level first and the free flag second.
                        _tmpTier = new OTTProduct.Tier(_tmpLevel,_tmpFree);
                    } else {
                        _tmpTier = null;
                    }
                    // OTTProduct is filled through setters; the nested parts built above are
                    // attached at the end.
                    _tmpOTTProduct = new OTTProduct();
                    final long _tmpId;
                    // id is a primitive long, so a NULL becomes 0.
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _tmpOTTProduct.setId(_tmpId);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    _tmpOTTProduct.setTitle(_tmpTitle);
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    _tmpOTTProduct.setDescription(_tmpDescription);
                    final String _tmpPageUrl;
                    if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                        _tmpPageUrl = null;
                    } else {
                        _tmpPageUrl = _cursor.getString(_cursorIndexOfPageUrl);
                    }
                    _tmpOTTProduct.setPageUrl(_tmpPageUrl);
                    final Long _tmpSiteId;
                    if (_cursor.isNull(_cursorIndexOfSiteId)) {
                        _tmpSiteId = null;
                    } else {
                        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
                    }
                    _tmpOTTProduct.setSiteId(_tmpSiteId);
                    final Date _tmpCreatedAt;
                    final Long _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getLong(_cursorIndexOfCreatedAt);
                    }
                    // createdAt goes through the shared date converter, and updatedAt just below
                    // follows the same path.
                    _tmpCreatedAt = __dateTypeConverter.toDate(_tmp_3);
                    _tmpOTTProduct.setCreatedAt(_tmpCreatedAt);
                    final Date _tmpUpdatedAt;
                    final Long _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_4);
                    _tmpOTTProduct.setUpdatedAt(_tmpUpdatedAt);
                    final int _tmpItemsCount;
                    // itemsCount is a primitive int, so a NULL reads as 0.
                    _tmpItemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
                    _tmpOTTProduct.setItemsCount(_tmpItemsCount);
                    final Long _tmpRentalAccessPeriodInSeconds;
                    if (_cursor.isNull(_cursorIndexOfRentalAccessPeriodInSeconds)) {
                        _tmpRentalAccessPeriodInSeconds = null;
                    } else {
                        // A NULL rental period stays null instead of becoming 0 seconds.
                        _tmpRentalAccessPeriodInSeconds = _cursor.getLong(_cursorIndexOfRentalAccessPeriodInSeconds);
                    }
                    _tmpOTTProduct.setRentalAccessPeriodInSeconds(_tmpRentalAccessPeriodInSeconds);
                    final Long _tmpTrailerVideoId;
                    if (_cursor.isNull(_cursorIndexOfTrailerVideoId)) {
                        _tmpTrailerVideoId = null;
                    } else {
                        // A NULL trailer video id stays null.
                        _tmpTrailerVideoId = _cursor.getLong(_cursorIndexOfTrailerVideoId);
                    }
                    _tmpOTTProduct.setTrailerVideoId(_tmpTrailerVideoId);
                    // Thumbnails and the three nested parts are attached last. Each is null when
                    // all of its own columns were NULL.
                    _tmpOTTProduct.setThumbnails(_tmpThumbnails);
                    _tmpOTTProduct.setPreOrder(_tmpPreOrder);
                    _tmpOTTProduct.setSkus(_tmpSkus);
                    _tmpOTTProduct.setTier(_tmpTier);
                } else {
                    // Reached only when every product-side column was NULL.
                    _tmpOTTProduct = null;
                }
                final IndexedProduct _item;
                // Pairs the possibly null product with its position.
                _item = new IndexedProduct(_tmpOTTProduct,_tmpChildPosition);
                _result.add(_item);
            }
            // The list is empty when the parent has no links that match a products row.
            return _result;
        } finally {
            // The cursor and the pooled query are released whatever happens while mapping.
            _cursor.close();
            _statement.release();
        }
    }

    // Joins live_events where child_type is 3. Unlike the other readers, each LiveEvent comes from
    // one 17-argument constructor called after every field has been read into a local. Argument
    // order, not setter names, ties columns to fields.
    @Override
    public List<IndexedLiveEvent> liveEventItems(final long parentId, final int parentType) {
        // Same query shape; only the table and the child_type constant differ.
        final String _sql = "\n        SELECT * FROM (\n        SELECT * FROM item_relationships AS i\n        WHERE i.parent_id = ? AND i.parent_type = ?\n        ) as rel\n        INNER JOIN live_events\n        ON rel.child_type = 3 AND live_events.id = rel.child_id\n        ORDER BY rel.child_position ASC\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, parentType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column lookups for the event's scalar fields come first, then the thumbnails, then
            // the three latest_video_* columns.
            final int _cursorIndexOfChildPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "child_position");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pageUrl");
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            // The metadata and productIds columns use the same converters as the video reader.
            final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
            final int _cursorIndexOfCanonicalCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalCollectionId");
            final int _cursorIndexOfCommentsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsEnabled");
            final int _cursorIndexOfFree = CursorUtil.getColumnIndexOrThrow(_cursor, "isFree");
            final int _cursorIndexOfProductIds = CursorUtil.getColumnIndexOrThrow(_cursor, "productIds");
            final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
            final int _cursorIndexOfItemsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "itemsCount");
            final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
            final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_small");
            final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_medium");
            final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_large");
            final int _cursorIndexOfExtraLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_extraLarge");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_source");
            final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_blurred");
            final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_small");
            final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_medium");
            final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_large");
            final int _cursorIndexOfExtraLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_extraLarge");
            final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_source");
            final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_1_1_blurred");
            final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_small");
            final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_medium");
            final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_large");
            final int _cursorIndexOfExtraLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_extraLarge");
            final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_source");
            final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_blurred");
            final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_small");
            final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_medium");
            final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_large");
            final int _cursorIndexOfExtraLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_extraLarge");
            final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_source");
            final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_6_blurred");
            final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_small");
            final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_medium");
            final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_large");
            final int _cursorIndexOfExtraLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_extraLarge");
            final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_source");
            final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_14_blurred");
            final int _cursorIndexOfSmall_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_small");
            final int _cursorIndexOfMedium_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_medium");
            final int _cursorIndexOfLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_large");
            final int _cursorIndexOfExtraLarge_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_extraLarge");
            final int _cursorIndexOfSource_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_source");
            final int _cursorIndexOfBlurred_5 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_2_3_featured_blurred");
            final int _cursorIndexOfSmall_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_small");
            final int _cursorIndexOfMedium_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_medium");
            final int _cursorIndexOfLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_large");
            final int _cursorIndexOfExtraLarge_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_extraLarge");
            final int _cursorIndexOfSource_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_source");
            final int _cursorIndexOfBlurred_6 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_16_9_background_blurred");
            final int _cursorIndexOfSmall_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_small");
            final int _cursorIndexOfMedium_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_medium");
            final int _cursorIndexOfLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_large");
            final int _cursorIndexOfExtraLarge_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_extraLarge");
            final int _cursorIndexOfSource_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_source");
            final int _cursorIndexOfBlurred_7 = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnails_12_5_logo_blurred");
            // The three latest_video_* columns (id, status text, scheduled time) feed a
            // LiveEvent.LiveVideoReference.
            final int _cursorIndexOfLatestVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_video_id");
            // latest_video_status is indexed as Status and mapped with the same helper as a
            // video's liveStatus.
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_video_status");
            final int _cursorIndexOfScheduledAt = CursorUtil.getColumnIndexOrThrow(_cursor, "latest_video_scheduledAt");
            // Capacity comes from the cursor's row count.
            final List<IndexedLiveEvent> _result = new ArrayList<IndexedLiveEvent>(_cursor.getCount());
            // One IndexedLiveEvent per joined row, in child_position order.
            while (_cursor.moveToNext()) {
                final int _tmpChildPosition;
                // The position is taken before the null test.
                _tmpChildPosition = _cursor.getInt(_cursorIndexOfChildPosition);
                final LiveEvent _tmpLiveEvent;
                // A LiveEvent is built when any event-side column holds a value, including the
                // thumbnails and the three latest_video_* columns.
                if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfPageUrl) && _cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfMetadata) && _cursor.isNull(_cursorIndexOfCanonicalCollectionId) && _cursor.isNull(_cursorIndexOfCommentsEnabled) && _cursor.isNull(_cursorIndexOfFree) && _cursor.isNull(_cursorIndexOfProductIds) && _cursor.isNull(_cursorIndexOfSlug) && _cursor.isNull(_cursorIndexOfItemsCount) && _cursor.isNull(_cursorIndexOfShortDescription) && _cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7) && _cursor.isNull(_cursorIndexOfLatestVideoId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfScheduledAt))) {
                    final long _tmpId;
                    // The id is a primitive long read into a local; a NULL becomes 0.
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    final String _tmpPageUrl;
                    if (_cursor.isNull(_cursorIndexOfPageUrl)) {
                        _tmpPageUrl = null;
                    } else {
                        _tmpPageUrl = _cursor.getString(_cursorIndexOfPageUrl);
                    }
                    // siteId is nullable, so a NULL stays null in the constructor call.
                    final Long _tmpSiteId;
                    if (_cursor.isNull(_cursorIndexOfSiteId)) {
                        _tmpSiteId = null;
                    } else {
                        _tmpSiteId = _cursor.getLong(_cursorIndexOfSiteId);
                    }
                    final Date _tmpCreatedAt;
                    // Local variable numbering here differs from the other readers; it carries no
                    // meaning beyond the name.
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
                    }
                    // createdAt goes through the shared date converter, and updatedAt below
                    // follows the same path.
                    _tmpCreatedAt = __dateTypeConverter.toDate(_tmp);
                    final Date _tmpUpdatedAt;
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    }
                    _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_1);
                    final Metadata _tmpMetadata;
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfMetadata)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfMetadata);
                    }
                    // Metadata is rebuilt from text; a NULL cell is passed in as null.
                    _tmpMetadata = __metadataTypeConverter.toMetadata(_tmp_2);
                    final Long _tmpCanonicalCollectionId;
                    if (_cursor.isNull(_cursorIndexOfCanonicalCollectionId)) {
                        _tmpCanonicalCollectionId = null;
                    } else {
                        _tmpCanonicalCollectionId = _cursor.getLong(_cursorIndexOfCanonicalCollectionId);
                    }
                    final boolean _tmpCommentsEnabled;
                    final int _tmp_3;
                    // commentsEnabled is true for any non-zero stored integer.
                    _tmp_3 = _cursor.getInt(_cursorIndexOfCommentsEnabled);
                    _tmpCommentsEnabled = _tmp_3 != 0;
                    final boolean _tmpFree;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfFree);
                    // isFree uses the same rule, so a NULL reads as false.
                    _tmpFree = _tmp_4 != 0;
                    final List<Long> _tmpProductIds;
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfProductIds)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getString(_cursorIndexOfProductIds);
                    }
                    // productIds go through the list converter.
                    _tmpProductIds = __longListTypeConverter.toLongList(_tmp_5);
                    final String _tmpSlug;
                    if (_cursor.isNull(_cursorIndexOfSlug)) {
                        _tmpSlug = null;
                    } else {
                        _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
                    }
                    final int _tmpItemsCount;
                    // itemsCount is a primitive int, so a NULL reads as 0.
                    _tmpItemsCount = _cursor.getInt(_cursorIndexOfItemsCount);
                    final String _tmpShortDescription;
                    if (_cursor.isNull(_cursorIndexOfShortDescription)) {
                        _tmpShortDescription = null;
                    } else {
                        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
                    }
                    final ThumbnailsImp _tmpThumbnails;
                    // Thumbnails are built after the scalar fields but still before the
                    // constructor; the any-of-48 rule applies.
                    if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred) && _cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4) && _cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5) && _cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6) && _cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                        final Thumbnail _tmpThumbnails16x9;
                        // 16x9 group of the event row, from the unsuffixed columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfExtraLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
                            final String _tmpSmall;
                            if (_cursor.isNull(_cursorIndexOfSmall)) {
                                _tmpSmall = null;
                            } else {
                                _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
                            }
                            final String _tmpMedium;
                            if (_cursor.isNull(_cursorIndexOfMedium)) {
                                _tmpMedium = null;
                            } else {
                                _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
                            }
                            final String _tmpLarge;
                            if (_cursor.isNull(_cursorIndexOfLarge)) {
                                _tmpLarge = null;
                            } else {
                                _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
                            }
                            final String _tmpExtraLarge;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge)) {
                                _tmpExtraLarge = null;
                            } else {
                                _tmpExtraLarge = _cursor.getString(_cursorIndexOfExtraLarge);
                            }
                            final String _tmpSource;
                            if (_cursor.isNull(_cursorIndexOfSource)) {
                                _tmpSource = null;
                            } else {
                                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                            }
                            final String _tmpBlurred;
                            if (_cursor.isNull(_cursorIndexOfBlurred)) {
                                _tmpBlurred = null;
                            } else {
                                _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
                            }
                            // Same positional Thumbnail constructor as elsewhere.
                            _tmpThumbnails16x9 = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpExtraLarge,_tmpSource,_tmpBlurred);
                        } else {
                            _tmpThumbnails16x9 = null;
                        }
                        final Thumbnail _tmpThumbnails1x1;
                        // 1x1 group of the event row, from the _1 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfExtraLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
                            final String _tmpSmall_1;
                            if (_cursor.isNull(_cursorIndexOfSmall_1)) {
                                _tmpSmall_1 = null;
                            } else {
                                _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
                            }
                            final String _tmpMedium_1;
                            if (_cursor.isNull(_cursorIndexOfMedium_1)) {
                                _tmpMedium_1 = null;
                            } else {
                                _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
                            }
                            final String _tmpLarge_1;
                            if (_cursor.isNull(_cursorIndexOfLarge_1)) {
                                _tmpLarge_1 = null;
                            } else {
                                _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
                            }
                            final String _tmpExtraLarge_1;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_1)) {
                                _tmpExtraLarge_1 = null;
                            } else {
                                _tmpExtraLarge_1 = _cursor.getString(_cursorIndexOfExtraLarge_1);
                            }
                            final String _tmpSource_1;
                            if (_cursor.isNull(_cursorIndexOfSource_1)) {
                                _tmpSource_1 = null;
                            } else {
                                _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
                            }
                            final String _tmpBlurred_1;
                            if (_cursor.isNull(_cursorIndexOfBlurred_1)) {
                                _tmpBlurred_1 = null;
                            } else {
                                _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
                            }
                            _tmpThumbnails1x1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpExtraLarge_1,_tmpSource_1,_tmpBlurred_1);
                        } else {
                            _tmpThumbnails1x1 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3;
                        // 2x3 group of the event row, from the _2 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfExtraLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
                            final String _tmpSmall_2;
                            if (_cursor.isNull(_cursorIndexOfSmall_2)) {
                                _tmpSmall_2 = null;
                            } else {
                                _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
                            }
                            final String _tmpMedium_2;
                            if (_cursor.isNull(_cursorIndexOfMedium_2)) {
                                _tmpMedium_2 = null;
                            } else {
                                _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
                            }
                            final String _tmpLarge_2;
                            if (_cursor.isNull(_cursorIndexOfLarge_2)) {
                                _tmpLarge_2 = null;
                            } else {
                                _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
                            }
                            final String _tmpExtraLarge_2;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_2)) {
                                _tmpExtraLarge_2 = null;
                            } else {
                                _tmpExtraLarge_2 = _cursor.getString(_cursorIndexOfExtraLarge_2);
                            }
                            final String _tmpSource_2;
                            if (_cursor.isNull(_cursorIndexOfSource_2)) {
                                _tmpSource_2 = null;
                            } else {
                                _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
                            }
                            final String _tmpBlurred_2;
                            if (_cursor.isNull(_cursorIndexOfBlurred_2)) {
                                _tmpBlurred_2 = null;
                            } else {
                                _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
                            }
                            _tmpThumbnails2x3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpExtraLarge_2,_tmpSource_2,_tmpBlurred_2);
                        } else {
                            _tmpThumbnails2x3 = null;
                        }
                        final Thumbnail _tmpThumbnails16x6;
                        // 16x6 group of the event row, from the _3 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfExtraLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
                            final String _tmpSmall_3;
                            if (_cursor.isNull(_cursorIndexOfSmall_3)) {
                                _tmpSmall_3 = null;
                            } else {
                                _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
                            }
                            final String _tmpMedium_3;
                            if (_cursor.isNull(_cursorIndexOfMedium_3)) {
                                _tmpMedium_3 = null;
                            } else {
                                _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
                            }
                            final String _tmpLarge_3;
                            if (_cursor.isNull(_cursorIndexOfLarge_3)) {
                                _tmpLarge_3 = null;
                            } else {
                                _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
                            }
                            final String _tmpExtraLarge_3;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_3)) {
                                _tmpExtraLarge_3 = null;
                            } else {
                                _tmpExtraLarge_3 = _cursor.getString(_cursorIndexOfExtraLarge_3);
                            }
                            final String _tmpSource_3;
                            if (_cursor.isNull(_cursorIndexOfSource_3)) {
                                _tmpSource_3 = null;
                            } else {
                                _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
                            }
                            final String _tmpBlurred_3;
                            if (_cursor.isNull(_cursorIndexOfBlurred_3)) {
                                _tmpBlurred_3 = null;
                            } else {
                                _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
                            }
                            _tmpThumbnails16x6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpExtraLarge_3,_tmpSource_3,_tmpBlurred_3);
                        } else {
                            _tmpThumbnails16x6 = null;
                        }
                        final Thumbnail _tmpThumbnails16x14;
                        // 16x14 group of the event row, from the _4 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfExtraLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
                            final String _tmpSmall_4;
                            if (_cursor.isNull(_cursorIndexOfSmall_4)) {
                                _tmpSmall_4 = null;
                            } else {
                                _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
                            }
                            final String _tmpMedium_4;
                            if (_cursor.isNull(_cursorIndexOfMedium_4)) {
                                _tmpMedium_4 = null;
                            } else {
                                _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
                            }
                            final String _tmpLarge_4;
                            if (_cursor.isNull(_cursorIndexOfLarge_4)) {
                                _tmpLarge_4 = null;
                            } else {
                                _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
                            }
                            final String _tmpExtraLarge_4;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_4)) {
                                _tmpExtraLarge_4 = null;
                            } else {
                                _tmpExtraLarge_4 = _cursor.getString(_cursorIndexOfExtraLarge_4);
                            }
                            final String _tmpSource_4;
                            if (_cursor.isNull(_cursorIndexOfSource_4)) {
                                _tmpSource_4 = null;
                            } else {
                                _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
                            }
                            final String _tmpBlurred_4;
                            if (_cursor.isNull(_cursorIndexOfBlurred_4)) {
                                _tmpBlurred_4 = null;
                            } else {
                                _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
                            }
                            _tmpThumbnails16x14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpExtraLarge_4,_tmpSource_4,_tmpBlurred_4);
                        } else {
                            _tmpThumbnails16x14 = null;
                        }
                        final Thumbnail _tmpThumbnails2x3Featured;
                        // Featured 2x3 group of the event row, from the _5 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_5) && _cursor.isNull(_cursorIndexOfMedium_5) && _cursor.isNull(_cursorIndexOfLarge_5) && _cursor.isNull(_cursorIndexOfExtraLarge_5) && _cursor.isNull(_cursorIndexOfSource_5) && _cursor.isNull(_cursorIndexOfBlurred_5))) {
                            final String _tmpSmall_5;
                            if (_cursor.isNull(_cursorIndexOfSmall_5)) {
                                _tmpSmall_5 = null;
                            } else {
                                _tmpSmall_5 = _cursor.getString(_cursorIndexOfSmall_5);
                            }
                            final String _tmpMedium_5;
                            if (_cursor.isNull(_cursorIndexOfMedium_5)) {
                                _tmpMedium_5 = null;
                            } else {
                                _tmpMedium_5 = _cursor.getString(_cursorIndexOfMedium_5);
                            }
                            final String _tmpLarge_5;
                            if (_cursor.isNull(_cursorIndexOfLarge_5)) {
                                _tmpLarge_5 = null;
                            } else {
                                _tmpLarge_5 = _cursor.getString(_cursorIndexOfLarge_5);
                            }
                            final String _tmpExtraLarge_5;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_5)) {
                                _tmpExtraLarge_5 = null;
                            } else {
                                _tmpExtraLarge_5 = _cursor.getString(_cursorIndexOfExtraLarge_5);
                            }
                            final String _tmpSource_5;
                            if (_cursor.isNull(_cursorIndexOfSource_5)) {
                                _tmpSource_5 = null;
                            } else {
                                _tmpSource_5 = _cursor.getString(_cursorIndexOfSource_5);
                            }
                            final String _tmpBlurred_5;
                            if (_cursor.isNull(_cursorIndexOfBlurred_5)) {
                                _tmpBlurred_5 = null;
                            } else {
                                _tmpBlurred_5 = _cursor.getString(_cursorIndexOfBlurred_5);
                            }
                            _tmpThumbnails2x3Featured = new Thumbnail(_tmpSmall_5,_tmpMedium_5,_tmpLarge_5,_tmpExtraLarge_5,_tmpSource_5,_tmpBlurred_5);
                        } else {
                            _tmpThumbnails2x3Featured = null;
                        }
                        final Thumbnail _tmpThumbnails16x9Background;
                        // Background group of the event row, from the _6 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_6) && _cursor.isNull(_cursorIndexOfMedium_6) && _cursor.isNull(_cursorIndexOfLarge_6) && _cursor.isNull(_cursorIndexOfExtraLarge_6) && _cursor.isNull(_cursorIndexOfSource_6) && _cursor.isNull(_cursorIndexOfBlurred_6))) {
                            final String _tmpSmall_6;
                            if (_cursor.isNull(_cursorIndexOfSmall_6)) {
                                _tmpSmall_6 = null;
                            } else {
                                _tmpSmall_6 = _cursor.getString(_cursorIndexOfSmall_6);
                            }
                            final String _tmpMedium_6;
                            if (_cursor.isNull(_cursorIndexOfMedium_6)) {
                                _tmpMedium_6 = null;
                            } else {
                                _tmpMedium_6 = _cursor.getString(_cursorIndexOfMedium_6);
                            }
                            final String _tmpLarge_6;
                            if (_cursor.isNull(_cursorIndexOfLarge_6)) {
                                _tmpLarge_6 = null;
                            } else {
                                _tmpLarge_6 = _cursor.getString(_cursorIndexOfLarge_6);
                            }
                            final String _tmpExtraLarge_6;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_6)) {
                                _tmpExtraLarge_6 = null;
                            } else {
                                _tmpExtraLarge_6 = _cursor.getString(_cursorIndexOfExtraLarge_6);
                            }
                            final String _tmpSource_6;
                            if (_cursor.isNull(_cursorIndexOfSource_6)) {
                                _tmpSource_6 = null;
                            } else {
                                _tmpSource_6 = _cursor.getString(_cursorIndexOfSource_6);
                            }
                            final String _tmpBlurred_6;
                            if (_cursor.isNull(_cursorIndexOfBlurred_6)) {
                                _tmpBlurred_6 = null;
                            } else {
                                _tmpBlurred_6 = _cursor.getString(_cursorIndexOfBlurred_6);
                            }
                            _tmpThumbnails16x9Background = new Thumbnail(_tmpSmall_6,_tmpMedium_6,_tmpLarge_6,_tmpExtraLarge_6,_tmpSource_6,_tmpBlurred_6);
                        } else {
                            _tmpThumbnails16x9Background = null;
                        }
                        final Thumbnail _tmpThumbnails12x5Logo;
                        // Logo group of the event row, from the _7 columns.
                        if (!(_cursor.isNull(_cursorIndexOfSmall_7) && _cursor.isNull(_cursorIndexOfMedium_7) && _cursor.isNull(_cursorIndexOfLarge_7) && _cursor.isNull(_cursorIndexOfExtraLarge_7) && _cursor.isNull(_cursorIndexOfSource_7) && _cursor.isNull(_cursorIndexOfBlurred_7))) {
                            final String _tmpSmall_7;
                            if (_cursor.isNull(_cursorIndexOfSmall_7)) {
                                _tmpSmall_7 = null;
                            } else {
                                _tmpSmall_7 = _cursor.getString(_cursorIndexOfSmall_7);
                            }
                            final String _tmpMedium_7;
                            if (_cursor.isNull(_cursorIndexOfMedium_7)) {
                                _tmpMedium_7 = null;
                            } else {
                                _tmpMedium_7 = _cursor.getString(_cursorIndexOfMedium_7);
                            }
                            final String _tmpLarge_7;
                            if (_cursor.isNull(_cursorIndexOfLarge_7)) {
                                _tmpLarge_7 = null;
                            } else {
                                _tmpLarge_7 = _cursor.getString(_cursorIndexOfLarge_7);
                            }
                            final String _tmpExtraLarge_7;
                            if (_cursor.isNull(_cursorIndexOfExtraLarge_7)) {
                                _tmpExtraLarge_7 = null;
                            } else {
                                _tmpExtraLarge_7 = _cursor.getString(_cursorIndexOfExtraLarge_7);
                            }
                            final String _tmpSource_7;
                            if (_cursor.isNull(_cursorIndexOfSource_7)) {
                                _tmpSource_7 = null;
                            } else {
                                _tmpSource_7 = _cursor.getString(_cursorIndexOfSource_7);
                            }
                            final String _tmpBlurred_7;
                            if (_cursor.isNull(_cursorIndexOfBlurred_7)) {
                                _tmpBlurred_7 = null;
                            } else {
                                _tmpBlurred_7 = _cursor.getString(_cursorIndexOfBlurred_7);
                            }
                            _tmpThumbnails12x5Logo = new Thumbnail(_tmpSmall_7,_tmpMedium_7,_tmpLarge_7,_tmpExtraLarge_7,_tmpSource_7,_tmpBlurred_7);
                        } else {
                            _tmpThumbnails12x5Logo = null;
                        }
                        // Same eight-slot order as the other readers.
                        _tmpThumbnails = new ThumbnailsImp(_tmpThumbnails16x9,_tmpThumbnails1x1,_tmpThumbnails2x3,_tmpThumbnails16x6,_tmpThumbnails16x14,_tmpThumbnails2x3Featured,_tmpThumbnails16x9Background,_tmpThumbnails12x5Logo);
                    } else {
                        _tmpThumbnails = null;
                    }
                    final LiveEvent.LiveVideoReference _tmpLiveVideo;
                    // The reference is built when any of its three columns is non-NULL, and stays
                    // null only when all three are NULL.
                    if (!(_cursor.isNull(_cursorIndexOfLatestVideoId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfScheduledAt))) {
                        final long _tmpId_1;
                        // latest_video_id is read as a primitive long. For example, if only the
                        // status is set, the reference carries id 0.
                        _tmpId_1 = _cursor.getLong(_cursorIndexOfLatestVideoId);
                        final LiveStatus _tmpStatus;
                        final String _tmp_6;
                        // The status text is read without a NULL check. A NULL gives a null
                        // status, while text outside the five known names throws and aborts the
                        // whole list.
                        _tmp_6 = _cursor.getString(_cursorIndexOfStatus);
                        _tmpStatus = __liveStatus_stringToLiveStatus(_tmp_6);
                        final Date _tmpScheduledAt;
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfScheduledAt)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getLong(_cursorIndexOfScheduledAt);
                        }
                        // The scheduled time goes through the shared date converter, with NULL
                        // passed in as null.
                        _tmpScheduledAt = __dateTypeConverter.toDate(_tmp_7);
                        // The reference takes the id, then the status, then the date.
                        _tmpLiveVideo = new LiveEvent.LiveVideoReference(_tmpId_1,_tmpStatus,_tmpScheduledAt);
                    } else {
                        _tmpLiveVideo = null;
                    }
                    // Arguments must follow LiveEvent's constructor order exactly. Moving one
                    // local, such as swapping createdAt and updatedAt, would compile and quietly
                    // mislabel fields.
                    _tmpLiveEvent = new LiveEvent(_tmpId,_tmpTitle,_tmpDescription,_tmpPageUrl,_tmpSiteId,_tmpThumbnails,_tmpCreatedAt,_tmpUpdatedAt,_tmpMetadata,_tmpCanonicalCollectionId,_tmpCommentsEnabled,_tmpFree,_tmpProductIds,_tmpSlug,_tmpItemsCount,_tmpShortDescription,_tmpLiveVideo);
                } else {
                    // Reached only when every event-side column was NULL.
                    _tmpLiveEvent = null;
                }
                final IndexedLiveEvent _item;
                // Pairs the possibly null event with its position.
                _item = new IndexedLiveEvent(_tmpLiveEvent,_tmpChildPosition);
                _result.add(_item);
            }
            // The list is empty when the parent has no links that match a live_events row.
            return _result;
        } finally {
            // Cleanup runs even after a status conversion failure.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns a Single that counts matching links; the query runs only when it is subscribed, not
    // when this method is called. The arguments are bound now, with the child first and then the
    // parent, following the WHERE clause.
    @Override
    public Single<Integer> contains(final long parentId, final int parentType, final long childId,
            final int childType) {
        // Placeholder order is child_id, child_type, parent_id, parent_type. The SQL of delete
        // puts the parent first, even though both methods take the same Java parameter order.
        final String _sql = "\n        SELECT COUNT(*) FROM item_relationships\n        WHERE child_id = ? AND child_type = ?\n        AND parent_id = ? AND parent_type = ?\n    ";
        // The pooled query is created with four argument slots and is released only in finalize
        // below, not after each use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        // Slot 1 receives childId even though it is the third parameter. Binding order must follow
        // the SQL, not the method signature.
        _statement.bindLong(_argIndex, childId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, childType);
        _argIndex = 3;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 4;
        _statement.bindLong(_argIndex, parentType);
        // RxRoom.createSingle runs the callable when the Single is subscribed, on whatever
        // scheduler the subscriber uses. An exception thrown inside reaches the subscriber as
        // onError.
        return RxRoom.createSingle(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Every subscription re-runs the count on the same bound statement, so
                // resubscribing reflects the table as it is at that moment.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // moveToFirst returning false means the query produced no row.
                    if (_cursor.moveToFirst()) {
                        // A NULL cell is treated the same as having no row.
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            // The count becomes the emitted value, for example 1 when the link
                            // exists and 0 when it does not.
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }
                    // A null result is turned into EmptyResultSetException, because an RxJava
                    // Single cannot emit null. Subscribers get the failure through onError.
                    if(_result == null) {
                      throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays bound so later
                    // subscriptions can reuse it.
                    _cursor.close();
                }
            }

            // Releases the pooled query when this callable is garbage-collected, so the release
            // happens when the collector runs rather than when a subscription ends.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Counts every link of this parent, across all child types and whether or not the child rows
    // exist. It can therefore exceed the size of any single list reader's result. Runs
    // synchronously.
    @Override
    public int count(final long parentId, final int parentType) {
        // Only the two parent columns are matched; child_type and child_position play no part.
        final String _sql = "SELECT COUNT(*) FROM item_relationships\n        WHERE parent_id = ? AND parent_type = ?";
        // A pooled query with two slots, bound as parent_id and then parent_type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, parentType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row, which is read as an int.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // Falls back to 0 when there is no row instead of throwing, unlike contains.
                _result = 0;
            }
            return _result;
        } finally {
            // Closes the cursor and releases the query, even on failure.
            _cursor.close();
            _statement.release();
        }
    }

    // Lists no converter classes that must be supplied from outside; each converter used here is
    // created in a field of this class.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Maps exact upper-case names to LiveStatus constants. Matching is case-sensitive: "STARTED"
    // gives STARTED, while "started" throws.
    private LiveStatus __liveStatus_stringToLiveStatus(final String _value) {
        // A null input maps to a null status, which is how NULL status cells end up as null.
        if (_value == null) {
            return null;
        }
        // The switch compares the whole string for equality, so surrounding spaces such as "
        // ENDED" do not match.
        switch(_value) {
            case "PREVIEW": return LiveStatus.PREVIEW;
            case "PENDING": return LiveStatus.PENDING;
            case "STARTED": return LiveStatus.STARTED;
            case "DISCONNECTED": return LiveStatus.DISCONNECTED;
            case "ENDED": return LiveStatus.ENDED;
            // Unknown text throws IllegalArgumentException naming the value. Because this runs
            // inside a reader's loop, one bad row aborts the whole list, and that reader's finally
            // block still closes the cursor.
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }
}
