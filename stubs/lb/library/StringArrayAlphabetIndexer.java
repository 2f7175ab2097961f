// Stand-in for lb.library.StringArrayAlphabetIndexer of AndroidDeveloperLB's PinnedHeaderListView (not
// served by the registry): splits a list of names, in their order, into sections by first letter.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringArrayAlphabetIndexer implements SectionIndexer {
    private final AlphaBetSection[] sections;
    // for each position, the index of its section
    private final int[] sectionOfPosition;

    /**
     * @param items               the names in list order; consecutive names with the same first letter form a section
     * @param useOnlyAsciiLetters whether names not starting with A-Z go to the "#" section
     */
    public StringArrayAlphabetIndexer(String[] items, boolean useOnlyAsciiLetters) {
        List<AlphaBetSection> list = new ArrayList<>();
        sectionOfPosition = new int[items == null ? 0 : items.length];
        for (int i = 0; i < sectionOfPosition.length; i++) {
            String name = sectionName(items[i], useOnlyAsciiLetters);
            if (list.isEmpty() || !list.get(list.size() - 1).getName().equals(name)) {
                list.add(new AlphaBetSection(name, i));
            }
            sectionOfPosition[i] = list.size() - 1;
        }
        sections = list.toArray(new AlphaBetSection[0]);
    }

    private static String sectionName(String item, boolean useOnlyAsciiLetters) {
        String trimmed = item == null ? "" : item.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(trimmed.charAt(0));
        if (useOnlyAsciiLetters ? (c >= 'A' && c <= 'Z') : Character.isLetter(c)) {
            return String.valueOf(c).toUpperCase(Locale.getDefault());
        }
        return "#";
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /** The first position of the section, or -1 when there is no such section. */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return -1;
        }
        return sections[sectionIndex].startPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionOfPosition.length == 0) {
            return 0;
        }
        return sectionOfPosition[Math.max(0, Math.min(position, sectionOfPosition.length - 1))];
    }

    public static class AlphaBetSection {
        private final String name;
        private final int startPosition;

        AlphaBetSection(String name, int startPosition) {
            this.name = name;
            this.startPosition = startPosition;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
