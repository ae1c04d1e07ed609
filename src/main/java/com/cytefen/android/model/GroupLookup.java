/*
 * Splits an input text into group regions and resolves the names in them to group ids from a
 * name-to-id map. A Request carries the text, the position ranges to parse, and known groups
 * already placed at text ranges, such as GroupInfo.preProcessGroupsWithSpecialCharacters produces.
 * Building a Result interleaves both kinds by text position into one RegionResult array and seeds
 * a shared name-to-id map with the placed groups. lookup then searches every region still marked
 * invalid: it splits the region on commas, looks up each trimmed segment, and if some fail, tries
 * joining neighbouring segments into one name. Resolved names collect in the Result's map, while
 * unresolved segments stay recorded as invalid ranges.
 */
package com.cytefen.android.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gnu.trove.map.TObjectLongMap;
import gnu.trove.map.hash.TObjectLongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An offline group lookup.
 *
 */
public final class GroupLookup
{
    /**
     * Passed to every region search made by lookup.
     */
    public final Session m_session;

    public GroupLookup(final Session session)
    {
        m_session = session;
    }

    @NonNull
    public Result lookup(final Request request)
    {
        // Building the Result already places every region and records the ids of the placed
        // groups, so only parsed regions with at least one segment start out invalid here.
        final Result result = new Result(request);
        for (final RegionResult groupRegion : result.getGroupRegionResults())
        {
            if (!groupRegion.isValid())
            {
                // Every region writes into the same map, so a name resolved in several regions
                // keeps one entry holding the last id put for it.
                groupRegion.searchGroupIdsInRegion(m_session, request.getKnownGroups(), result.getGroupNameToIdMap());
            }
        }

        return result;
    }

    /**
     * Carry the result of offline group lookup.
     */
    public final static class Result
    {
        /**
         * Holds position regions and placed groups together, ordered by text position; its length
         * is fixed by getTotalNumberOfGroupRegions.
         */
        public final RegionResult[] m_groupRegionResults;

        /**
         * Filled first by placed groups during the merge, then by each region search; duplicate
         * names collapse to one key.
         */
        public final TObjectLongHashMap<String> m_groupNameToIdMap = new TObjectLongHashMap<>();

        public final Request m_request;

        public Result(final Request request)
        {
            m_groupRegionResults = new RegionResult[request.getTotalNumberOfGroupRegions()];
            // Must be set before mergeGroupRegions runs, because the merge reads the request.
            m_request = request;

            // Fills every slot of the array before lookup or isValid iterate over it.
            mergeGroupRegions();
        }

        public boolean isValid()
        {
            // A Result with no regions at all counts as valid.
            for (final RegionResult groupRegionResult : m_groupRegionResults)
            {
                if (!groupRegionResult.isValid())
                {
                    return false;
                }
            }

            return true;
        }

        @NonNull
        public long[] getGroupIds()
        {
            // Ids come from the map, so they follow the hash map's iteration order rather than
            // text order, and a name found twice yields one id.
            final long[] groupIds = new long[m_groupNameToIdMap.size()];
            int index = 0;
            for (final long groupId : m_groupNameToIdMap.values())
            {
                groupIds[index++] = groupId;
            }

            return groupIds;
        }

        @NonNull
        public RegionResult[] getGroupRegionResults()
        {
            // Returns the live array, which insertGroupsWithSpecialChar writes into.
            return m_groupRegionResults;
        }

        @NonNull
        public Request getRequest()
        {
            return m_request;
        }

        @NonNull
        public TObjectLongHashMap<String> getGroupNameToIdMap()
        {
            // Live map, written by the merge and by every region search.
            return m_groupNameToIdMap;
        }


        /**
         * Merge the position group regions with the groups containing special characters,
         * ordered by their position in the input text.
         */
        public void mergeGroupRegions()
        {
            // Worked example: position ranges [10,20) and [30,40), with placed groups at [0,5),
            // [22,28) and [45,50). The first pass puts [0,5) in slot 0 and the region in slot 1.
            // The second pass puts [22,28) in slot 2 and the region in slot 3. The trailing call
            // puts [45,50) in slot 4. Insertion stops at the first group that does not end before
            // a range, so both arrays must be ascending for this order to hold.
            final Range[] positionGroupRegions = m_request.getPositionGroupRegions();
            final CharSequence inputText = m_request.getInputText();
            int numberOfGroupsWithSpecialChar = 0;
            int currentIndex = 0;
            for (final Range positionGroupRegion : positionGroupRegions)
            {
                // numberOfGroupsWithSpecialChar counts the placed groups consumed so far, and
                // currentIndex is the next free slot. Both advance by the insert count, and
                // currentIndex advances once more for the region itself.
                final int insertCount = m_request.insertGroupsWithSpecialChar(this, numberOfGroupsWithSpecialChar, currentIndex, positionGroupRegion);
                numberOfGroupsWithSpecialChar += insertCount;
                currentIndex += insertCount;

                // The region text is cut from the input using the range's half-open bounds, and
                // the parsing constructor then splits it into segments.
                m_groupRegionResults[currentIndex++] = new RegionResult(TextUtils.substring(inputText, positionGroupRegion.getBegin(), positionGroupRegion.getEnd()), positionGroupRegion);
            }

            final GroupInfo[] groupsWithSpecialChar = m_request.getGroupsWithSpecialChar();
            // Groups lying after the last position range are never reached by the loop, so they
            // are appended with no bounding range.
            if ((null != groupsWithSpecialChar) && numberOfGroupsWithSpecialChar < groupsWithSpecialChar.length)
            {
                // add all remaining groups from `groupsWithSpecialChar`
                m_request.insertGroupsWithSpecialChar(this, numberOfGroupsWithSpecialChar, currentIndex, null);
            }
        }

    }

    /**
     * Input of the offline group lookup.
     */
    public final static class Request
    {
        public final CharSequence m_inputText;

        /**
         * Half-open offsets into m_inputText.
         */
        public final Range[] m_positionGroupRegions;

        /**
         * May be null, which every reader here treats as no placed groups; the ranges are offsets
         * in m_inputText.
         */
        public final GroupInfo[] m_groupsWithSpecialChar;

        /**
         * Looked up only by exact trimmed strings, both for single segments and for joined
         * segments.
         */
        public final Map<String, Long> m_knownGroups;

        public Request(final CharSequence inputText, final Range[] positionGroupRegions, final GroupInfo[] groupsWithSpecialChar, final Map<String, Long> knownGroups)
        {
            m_inputText = inputText;
            m_positionGroupRegions = positionGroupRegions;
            m_groupsWithSpecialChar = groupsWithSpecialChar;
            m_knownGroups = knownGroups;
        }

        @Nullable
        public Result compileResultIfNotUnknownRegions()
        {
            // With no position regions, the Result holds only placed groups, which are valid as
            // built, so no lookup is needed; otherwise null tells the caller to run lookup.
            if (m_positionGroupRegions.length == 0)
            {
                return new Result(this);
            }

            return null;
        }

        /**
         * Insert the groups with special characters, starting at the given group index, that end
         * before the given range begins. If no range is given, all remaining groups are inserted.
         *
         * @return number of inserted groups
         */
        public int insertGroupsWithSpecialChar(@NonNull final Result result, final int startGroupIndex, final int startResultIndex, @Nullable final Range range)
        {
            // Writes straight into the Result's array and map, so the caller must pass group and
            // slot indexes that match how far the merge has got.
            final TObjectLongHashMap<String> groupNameToIdMap = result.getGroupNameToIdMap();
            final RegionResult[] groupRegionResults = result.getGroupRegionResults();
            int insertCount = 0;
            if (null == m_groupsWithSpecialChar)
            {
                return insertCount;
            }

            while (startGroupIndex + insertCount < m_groupsWithSpecialChar.length)
            {
                final GroupInfo info = m_groupsWithSpecialChar[startGroupIndex + insertCount];
                // A group that ends exactly where the range begins still counts as before it,
                // since ranges are half-open; with a null range, only the end of the array stops
                // the loop.
                if (range != null && info.getRange().getEnd() > range.getBegin())
                {
                    break;
                }

                // The name stored in the map is the text exactly as it appears at the group's
                // range.
                final String groupName = TextUtils.substring(m_inputText, info.getRange().getBegin(), info.getRange().getEnd());
                final long groupId = info.getGroupId();
                // Placed groups use the single-segment constructor, so they are valid from the
                // start and are never searched.
                groupRegionResults[startResultIndex + insertCount] = new RegionResult(groupName, info.getRange(), groupId);
                groupNameToIdMap.put(groupName, groupId);
                insertCount++;
            }

            return insertCount;
        }

        public CharSequence getInputText()
        {
            return m_inputText;
        }

        public Range[] getPositionGroupRegions()
        {
            return m_positionGroupRegions;
        }

        public Range[] getPositionGroupWithSpecialChar()
        {
            return GroupInfo.getRanges(m_groupsWithSpecialChar);
        }

        public int getTotalNumberOfGroupRegions()
        {
            // Size of the merged array: one slot per position region plus one per placed group.
            return m_positionGroupRegions.length + (null == m_groupsWithSpecialChar ? 0 : m_groupsWithSpecialChar.length);
        }

        public Map<String, Long> getKnownGroups()
        {
            return m_knownGroups;
        }

        public GroupInfo[] getGroupsWithSpecialChar()
        {
            return m_groupsWithSpecialChar;
        }
    }

    public final static class RegionResult
    {
        /**
         * The separator is one comma with any whitespace around it; a semicolon does not split a
         * region.
         */
        public static final Pattern SPLIT = Pattern.compile("\\s*,\\s*");

        @NonNull
        public final String m_groupRegion;

        @NonNull
        public final String[] m_segmentNames;
        @NonNull
        public final Range[] m_segmentSubStringLocations;
        @NonNull
        public final long[] m_segmentGroupIds;

        @NonNull
        public final Range m_rangeInInputText;
        /**
         * Null or empty means valid; otherwise it holds the region-relative ranges of segments
         * whose id is unknown.
         */
        @Nullable
        public Range[] m_invalidSections;

        public RegionResult(@NonNull final String groupRegion, @NonNull final Range rangeInInputText, @NonNull final Long groupId)
        {
            m_groupRegion = groupRegion;

            // A placed group is one segment whose id is already known; its location holds
            // input-text offsets rather than region offsets.
            m_segmentNames = new String[]{m_groupRegion};
            m_segmentSubStringLocations = new Range[]{rangeInInputText};
            m_segmentGroupIds = new long[]{groupId};

            m_rangeInInputText = rangeInInputText;
            // Null marks the region valid, so lookup skips it.
            m_invalidSections = null;

        }

        public RegionResult(@NonNull final String groupRegion, @NonNull final Range rangeInInputText)
        {
            m_groupRegion = groupRegion;

            // parse the offline group lookup table region into separate group segments
            // keep offsets of the matching prefixes and suffixes for segment names
            final List<Range> segmentSubStringLocations = new ArrayList<>();
            m_segmentNames = locateGroupNamesAndRanges(segmentSubStringLocations);

            m_segmentSubStringLocations = segmentSubStringLocations.toArray(new Range[segmentSubStringLocations.size()]);

            // Ids start at zero, which calculateInvalidRegions treats as unknown, so every segment
            // starts invalid and lookup will search the region.
            m_segmentGroupIds = new long[m_segmentSubStringLocations.length];

            m_rangeInInputText = rangeInInputText;

            // calculate invalid sections
            calculateInvalidRegions();
        }

        public Range getRangeInInputText()
        {
            return m_rangeInInputText;
        }

        public String getGroupRegion()
        {
            return m_groupRegion;
        }

        public Range[] getInvalidSections()
        {
            return m_invalidSections;
        }

        public boolean isValid()
        {
            // An empty region has no segments and gets an empty array, so it counts as valid
            // without a search.
            return m_invalidSections == null || m_invalidSections.length <= 0;
        }

        /**
         * Go through the group region and locate the potential groups and their ranges. This method
         * tries to trim the padding of the sub-strings as much as possible.
         * <br />
         * <br />
         * For example
         * "     Bathroomer   ,  Bathracula     ,     Bathryer        " will be segmented into
         * <li>
         * <ul>"Bathroomer" with offsets (5, 15) in the region</ul>
         * <ul>"Bathracula" with offsets (21, 31) in the region</ul>
         * <ul>"Bathryer" with offsets (42, 50) in the region</ul>
         * </li>
         *
         * @param subStringLocations OUT parameter. This list will be populated by the segments
         */
        @NonNull
        public String[] locateGroupNamesAndRanges(@NonNull final Collection<Range> subStringLocations)
        {
            // Each separator match found from index marks the end of the current segment; with no
            // further separator, the segment runs to the end of the string. Trace "a,,b": matches
            // at [1,2) and [2,3) give the segments "a", an empty one at offset 2, and "b". A
            // leading comma also yields an empty first segment, while a trailing comma yields
            // none, because the loop stops at the end of the string.
            final List<String> segmentGroupNames = new ArrayList<>();

            final Matcher matcher = SPLIT.matcher(m_groupRegion);
            for (int index = 0; index < m_groupRegion.length(); )
            {
                int rangeStartValue;
                int rangeEndValue;
                // find(index) resets the matcher and searches from index, so each pass looks only
                // past the previous separator.
                if (matcher.find(index))
                {
                    rangeStartValue = matcher.start();
                    rangeEndValue = matcher.end();
                }
                else
                {
                    rangeStartValue = m_groupRegion.length();
                    rangeEndValue = m_groupRegion.length();
                }

                recordTrimmedGroupName(m_groupRegion.substring(index, rangeStartValue), index, segmentGroupNames, subStringLocations);
                // A separator match always spans at least the comma, so index grows on every pass
                // and the loop ends.
                index = rangeEndValue;
            }

            return segmentGroupNames.toArray(new String[segmentGroupNames.size()]);
        }

        /**
         * Calculate the sub-strings in groupRegionsInInputText that are invalid. i.e. the position of substrings which do
         * not correspond to group names
         */
        public void calculateInvalidRegions()
        {
            // Ids of zero or less count as unknown; when all ids are known the result is an empty
            // array, which isValid accepts.
            final List<Range> invalidRegions = new ArrayList<>();

            for (int i = 0; i < m_segmentGroupIds.length; i++)
            {
                if (m_segmentGroupIds[i] <= 0)
                {
                    invalidRegions.add(m_segmentSubStringLocations[i]);
                }
            }

            m_invalidSections = invalidRegions.toArray(new Range[invalidRegions.size()]);
        }

        /**
         * Search groups in the given group region by groupRegion name.
         */
        public void searchGroupIdsInRegion(@NonNull final Session session, @NonNull final Map<String, Long> knownGroups, @NonNull final TObjectLongMap<String> groupNameToIdMap)
        {
            // Clearing first leaves the region valid unless a failed search below records its
            // invalid sections again.
            m_invalidSections = null;

            final TObjectLongHashMap<String> groupIds = new TObjectLongHashMap<>();
            lookupGroups(session, knownGroups, m_segmentNames, groupIds);
            // Besides testing, this call fills m_segmentGroupIds, which both the combination
            // search and calculateInvalidRegions read. The test compares the number of distinct
            // found names with the segment count. So a region such as "A, A" with A known fails
            // it, and is then resolved by the combination search, where every per-segment id is
            // set.
            if (!areAllGroupNamesValid(groupIds, m_segmentNames, m_segmentGroupIds))
            {
                // if there are non-group names in the group region, try to see if neighbors
                // will form a group name.
                final List<GroupInfo> foundGroups = validateSegmentCombinations(session, knownGroups, new Range(0, m_segmentNames.length));
                // On failure, the invalid sections are the segments not known on their own.
                if (null != foundGroups)
                {
                    for (final GroupInfo foundGroup : foundGroups)
                    {
                        // Each found group's range counts segments, so the stored name is the
                        // region text from the first of them to the last, separators included.
                        groupNameToIdMap.put(combineNamesInRange(foundGroup.getRange()), foundGroup.getGroupId());
                    }
                }
                else
                {
                    // update the regions that are not groups
                    calculateInvalidRegions();
                }
            }
            else
            {
                // Every segment is known by itself, so the found names go in unchanged.
                groupNameToIdMap.putAll(groupIds);
            }
        }

        @NonNull
        public static List<GroupInfo> makeList(@NonNull final GroupInfo info)
        {
            List<GroupInfo> infoList = new ArrayList<>(1);
            infoList.add(info);
            return infoList;
        }

        @NonNull
        public String combineNamesInRange(@NonNull final Range range)
        {
            // The range holds segment indexes with an exclusive end. The text runs from the first
            // segment's trimmed start to the last segment's trimmed end, keeping the separators
            // and inner whitespace as written; segments [0,2) of "Smith , Jones" give "Smith ,
            // Jones".
            final int begin = m_segmentSubStringLocations[range.getBegin()].getBegin();
            final int end = m_segmentSubStringLocations[range.getEnd() - 1].getEnd();
            return m_groupRegion.substring(begin, end);
        }

        /**
         * Determine whether the name composed by segment from index@startIndex to index@endIndex - 1
         * forms a group name.
         *
         * @return list of named groups if they are valid; otherwise null is returned.
         */
        @Nullable
        public List<GroupInfo> validateSegmentCombinations(@NonNull final Session session, @NonNull final Map<String, Long> knownGroups, @NonNull final Range range)
        {
            // if there is only one item, do not populate it again.
            if (range.getEnd() - range.getBegin() == 1)
            {
                // A single segment is resolved only by the id that areAllGroupNamesValid stored
                // for it; it is never looked up again.
                return m_segmentGroupIds[range.getBegin()] > 0 ?
                        makeList(new GroupInfo(range.getBegin(), range.getEnd() - range.getBegin(), m_segmentGroupIds[range.getBegin()])) :
                        null;
            }

            // use the already populated group ids if all of them in the range are valid.
            final List<GroupInfo> groups = GroupInfo.convertToListIfAllValid(range, m_segmentGroupIds);
            // When every segment in the range is known on its own, the result is one
            // single-segment group per segment.
            if (null != groups)
            {
                return groups;
            }

            final String nameInRange = combineNamesInRange(range);
            final TObjectLongHashMap<String> groupIdsForCombo = new TObjectLongHashMap<>();
            // The joined name is already trimmed at both ends, so it matches the key that
            // lookupGroups stores, and get below finds it.
            lookupGroups(session, knownGroups, new String[]{nameInRange}, groupIdsForCombo);

            if (!groupIdsForCombo.isEmpty())
            {
                // The whole range becomes one group whose begin and length count segments, not
                // text offsets.
                return makeList(new GroupInfo(range.getBegin(), range.getEnd() - range.getBegin(), groupIdsForCombo.get(nameInRange)));
            }
            else
            {
                // the combined segments are not a valid group name; see if splitting the range into two parts can work
                final int endIndex = range.getEnd();
                // Tries each cut from the left, recursing into both halves, and returns the first
                // cut where both halves resolve. Trace: segments Smith, Jones, Lee, with only
                // "Smith, Jones" and "Lee" known. The three joined fail; cut 1 fails because Smith
                // is unknown alone; cut 2 resolves [0,2) by joining and [2,3) by its own id. The
                // recursion revisits the same sub-ranges, so the work grows quickly with the
                // segment count.
                for (int segmentCutIndex = range.getBegin() + 1; segmentCutIndex < endIndex; ++segmentCutIndex)
                {
                    final Range cutRange1 = new Range(range.getBegin(), segmentCutIndex);
                    final List<GroupInfo> infoList1 = validateSegmentCombinations(session, knownGroups, cutRange1);
                    if (null != infoList1)
                    {
                        final Range cutRange2 = new Range(segmentCutIndex, endIndex);
                        final List<GroupInfo> infoList2 = validateSegmentCombinations(session, knownGroups, cutRange2);
                        if (null != infoList2)
                        {
                            // Putting the left half first keeps the groups in segment order.
                            return GroupInfo.combineGroups(infoList1, infoList2);
                        }
                    }
                }
            }

            // Null means no split of this range resolves every segment into known names.
            return null;
        }

        public static boolean areAllGroupNamesValid(@NonNull final TObjectLongHashMap<String> groupIds, @NonNull final String[] groupNameSegments, @NonNull final long[] groupIdResult)
        {
            for (int i = 0; i < groupNameSegments.length; ++i)
            {
                final String trimmedGroupName = groupNameSegments[i].trim();
                // Missing names get id 0, the value treated as unknown elsewhere.
                groupIdResult[i] = groupIds.containsKey(trimmedGroupName) ? groupIds.get(trimmedGroupName) : 0;
            }

            return groupIds.size() == groupNameSegments.length;
        }

        public static void recordTrimmedGroupName(@NonNull final String originalGroupNameSubstring, final int substring23OffsetInGroupRegion, @NonNull final Collection<String> segmentGroupNames, @NonNull final Collection<Range> subStringLocations)
        {
            // Trims whitespace, as Character.isWhitespace defines it, from both ends by index, so
            // the kept range can be shifted by the substring's offset into region coordinates. An
            // all-whitespace substring of length 3 at offset 4 ends with start 3 and end 2, which
            // gives an empty name at range [7,7).
            int localRangeStartValue = 0;
            int localRangeEndValue = originalGroupNameSubstring.length() - 1;
            while (localRangeStartValue <= localRangeEndValue && Character.isWhitespace(originalGroupNameSubstring.charAt(localRangeStartValue)))
            {
                ++localRangeStartValue;
            }
            while (localRangeEndValue >= localRangeStartValue && Character.isWhitespace(originalGroupNameSubstring.charAt(localRangeEndValue)))
            {
                --localRangeEndValue;
            }

            segmentGroupNames.add(originalGroupNameSubstring.substring(localRangeStartValue,
                    localRangeEndValue + 1));

            subStringLocations.add(new Range(localRangeStartValue + substring23OffsetInGroupRegion,
                    substring23OffsetInGroupRegion + localRangeEndValue + 1));
        }

        public static void lookupGroups(@NonNull final Session session, @NonNull final Map<String, Long> knownGroups, @NonNull final String[] groupNames, @NonNull final TObjectLongMap<String> foundGroups)
        {
            // The trimmed names are both the lookup keys and the keys stored in foundGroups, so
            // callers must read results by trimmed name.
            final String[] trimmedGroupNames = new String[groupNames.length];
            for (int i = 0; i < groupNames.length; i++)
            {
                trimmedGroupNames[i] = groupNames[i].trim();
            }

            for (String groupName : trimmedGroupNames)
            {
                final Long id = knownGroups.get(groupName);
                if (id != null)
                {
                    // Names absent from knownGroups, or mapped to null, add nothing, so the size
                    // of foundGroups counts the distinct names found.
                    foundGroups.put(groupName, id);
                }
            }
        }

    }

    /**
     * Store the position groups information.
     */
    public final static class Range
    {
        /**
         * Inclusive begin; serves both as a character offset and as a segment index.
         */
        public final int m_begin;

        /**
         * Exclusive end.
         */
        public final int m_end;

        public Range(final int begin, final int end)
        {
            m_begin = begin;
            m_end = end;
        }

        public int getBegin()
        {
            return m_begin;
        }

        public int getEnd()
        {
            return m_end;
        }

        public int length()
        {
            return m_end - m_begin;
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (null == obj)
            {
                return false;
            }
            else if (this == obj)
            {
                return true;
            }
            else if (obj instanceof Range)
            {
                final Range range = (Range)obj;
                return m_begin == range.m_begin && m_end == range.m_end;
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals: the same begin and end always give the same hash.
            return m_begin * 31 + m_end;
        }
    }


    /**
     * Group name information of a group.
     */
    public final static class GroupInfo
    {
        // patterns for pre-processing of special characters
        public static final Pattern END_WITH_DELIMITER = Pattern.compile(".*[,;]"); // ends with , or ;
        /**
         * Both patterns are applied with matches() to trimmed text, so they test the last or first
         * character; since . excludes line terminators by default, text containing a line break
         * never matches.
         */
        public static final Pattern START_WITH_DELIMITER = Pattern.compile("[,;].*"); // starts with , or ;

        /**
         * Holds text offsets when built by preProcessGroupsWithSpecialCharacters, and segment
         * indexes when built by the combination search.
         */
        public final Range m_range;

        public final long m_groupId;

        /**
         * Takes a length, not an end, so the range is [begin, begin + length).
         */
        public GroupInfo(final int begin, final int length, final long groupId)
        {
            m_range = new Range(begin, begin + length);
            m_groupId = groupId;
        }

        public Range getRange()
        {
            return m_range;
        }

        public long getGroupId()
        {
            return m_groupId;
        }

        /**
         * Find the known groups that appear in the input text delimited by the start or end of the
         * text or by a comma or semicolon, so that their text is kept together as one group.
         * A group is only taken if no further delimited occurrence follows the first one.
         */
        @NonNull
        public static GroupInfo[] preProcessGroupsWithSpecialCharacters(@NonNull final CharSequence inputText, @NonNull final Map<String, Long> knownGroups)
        {
            // Each known name is checked on its own, in the map's iteration order. The second
            // getStartPosition call starts just past the first match, so a name with two delimited
            // occurrences, such as A in "A; A", is left out.
            final List<GroupInfo> protectedGroups = new ArrayList<>();
            for (final Map.Entry<String, Long> knownGroup : knownGroups.entrySet())
            {
                final int foundPosition = GroupInfo.getStartPosition(0, inputText, knownGroup.getKey());
                if (foundPosition >= 0
                        && getStartPosition(foundPosition + knownGroup.getKey().length(), inputText, knownGroup.getKey()) < 0)
                {
                    // add the group to the protection list.
                    protectedGroups.add(new GroupInfo(foundPosition, knownGroup.getKey().length(), knownGroup.getValue()));
                }
            }

            // Sorting by begin gives the ascending order that mergeGroupRegions relies on;
            // subtraction is sound here because the offsets are non-negative.
            if (!protectedGroups.isEmpty())
            {
                // sort the protected groups
                Collections.sort(protectedGroups, (lhs, rhs) -> lhs.m_range.getBegin() - rhs.m_range.getBegin());
            }

            return protectedGroups.toArray(new GroupInfo[protectedGroups.size()]);
        }

        public static Range[] getRanges(final GroupInfo[] groupWithSpecialChars)
        {
            // A null array maps to null rather than to an empty array.
            if (null == groupWithSpecialChars)
            {
                return null;
            }

            final Range[] ranges = new Range[groupWithSpecialChars.length];
            for (int i = 0; i < ranges.length; ++i)
            {
                ranges[i] = groupWithSpecialChars[i].getRange();
            }

            return ranges;
        }

        @NonNull
        public static List<GroupInfo> combineGroups(@NonNull final Collection<GroupInfo> infoList1, @NonNull final Collection<GroupInfo> infoList2)
        {
            final List<GroupInfo> newInfoList = new ArrayList<>();
            newInfoList.addAll(infoList1);
            newInfoList.addAll(infoList2);
            return newInfoList;
        }


        @Nullable
        public static List<GroupInfo> convertToListIfAllValid(@NonNull final Range range, @NonNull final long[] groupIds)
        {
            final List<GroupInfo> infoList = new ArrayList<>(range.length());
            for (int i = 0; i < range.length(); ++i)
            {
                // Only an id of exactly zero rejects the range; each known segment becomes a
                // one-segment group at its own index.
                if (groupIds[range.getBegin() + i] == 0)
                {
                    return null;
                }

                infoList.add(new GroupInfo(range.getBegin() + i, 1, groupIds[range.getBegin() + i]));
            }

            return infoList;
        }

        public static int getStartPosition(final int startPosition, @NonNull final CharSequence text, @NonNull final CharSequence substring)
        {
            // Only the first occurrence at or after startPosition is tested. If it is not
            // delimited, the result is -1 even when a later occurrence is, as with A in "xA, A".
            // For "Red; Blue , Green" and Blue, the trimmed prefix "Red;" and the suffix ", Green"
            // both match, which gives 5.
            final int foundPosition = TextUtils.indexOf(text, substring, startPosition);
            if (foundPosition >= 0)
            {
                // The whole text before and after the match is tested, so the name must fill the
                // entire field between delimiters or the ends of the text.
                final String potentialPrefix = TextUtils.substring(text, 0, foundPosition).trim();
                final String potentialSuffix = TextUtils.substring(text, foundPosition + substring.length(), text.length()).trim();

                final Matcher matcherPrefix = END_WITH_DELIMITER.matcher(potentialPrefix);
                final Matcher matcherSuffix = START_WITH_DELIMITER.matcher(potentialSuffix);

                if ((potentialPrefix.isEmpty() || matcherPrefix.matches())
                        && (potentialSuffix.isEmpty() || matcherSuffix.matches()))
                {
                    return foundPosition;
                }
            }

            return -1;
        }
    }
}
