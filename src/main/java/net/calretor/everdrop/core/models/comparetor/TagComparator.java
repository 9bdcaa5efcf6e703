/*
 * Orders Tag objects by lowercased name, ascending by default or descending when constructed with
 * another sort value.
 */
package net.calretor.everdrop.core.models.comparetor;

import com.evernote.edam.type.Tag;

import java.util.Comparator;

import net.calretor.everdrop.core.util.Const;

public class TagComparator implements Comparator<Tag> {
    private int sort = Const.SORT_ORDER_RESULT_NAME_ASC;

    public TagComparator() {

    }

    public TagComparator(int sort) {
        this.sort = sort;
    }

    @Override
    public int compare(Tag first, Tag second) {
        String name1 = first.getName().toLowerCase();
        String name2 = second.getName().toLowerCase();

        // Only NAME_ASC gives ascending order; every other value, including unrelated modes such
        // as CREATED_ASC, sorts names descending.
        return sort == Const.SORT_ORDER_RESULT_NAME_ASC ? name1.compareTo(name2): name2.compareTo(name1);
    }

}
