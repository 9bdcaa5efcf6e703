/*
 * Orders NotesEntity items by one of ten Const.SORT_ORDER_RESULT_* modes fixed at construction:
 * title (case-insensitive), creation time, update time, download value or file size, each
 * ascending or descending. The no-argument constructor keeps title ascending.
 */
package net.calretor.everdrop.core.models.comparetor;

import java.util.Comparator;

import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.Entity;

public class NotesEntityComparator implements Comparator<Entity> {

    private int sort = Const.SORT_ORDER_RESULT_NAME_ASC;

    public NotesEntityComparator() {

    }

    public NotesEntityComparator(int sort) {
        this.sort = sort;
    }

    @Override
    public int compare(Entity e1, Entity e2) {

        // Both arguments must be NotesEntity instances; any other Entity throws ClassCastException
        // here.
        NotesEntity note1 = (NotesEntity)e1;
        NotesEntity note2 = (NotesEntity)e2;

        // Titles are lowercased on every call, even in a numeric mode, so neither title may be
        // null. Lowercasing makes "banana" sort before "Cherry", where raw UTF-16 order would put
        // "C" first.
        String name1 = note1.getTitle().toLowerCase();
        String name2 = note2.getTitle().toLowerCase();

        Long filesize1 = note1.getFile_size();
        Long filesize2 = note2.getFile_size();
        Long downloaded1 = note1.getDownloaded();
        Long downloaded2 = note2.getDownloaded();
        Long created1 = note1.getCreated();
        Long created2 = note2.getCreated();
        Long updated1 = note1.getUpdated();
        Long updated2 = note2.getUpdated();

        // Descending modes swap the operands rather than negating the result. Example: mode 1 with
        // created 100 and 200 gives -1, placing note1 first. Any value outside 0–9 falls through
        // to title descending.
        return sort == Const.SORT_ORDER_RESULT_CREATED_ASC ? created1.compareTo(created2)
                : sort == Const.SORT_ORDER_RESULT_CREATED_DESC ? created2.compareTo(created1)
                : sort == Const.SORT_ORDER_RESULT_UPDATED_ASC ? updated1.compareTo(updated2)
                : sort == Const.SORT_ORDER_RESULT_UPDATED_DESC ? updated2.compareTo(updated1)
                : sort == Const.SORT_ORDER_RESULT_NAME_ASC ? name1.compareTo(name2)
                : sort == Const.SORT_ORDER_RESULT_NAME_DESC ? name2.compareTo(name1)
                : sort == Const.SORT_ORDER_RESULT_DOWNLOADED_ASC ? downloaded1.compareTo(downloaded2)
                : sort == Const.SORT_ORDER_RESULT_DOWNLOADED_DESC ? downloaded2.compareTo(downloaded1)
                : sort == Const.SORT_ORDER_RESULT_FILESIZE_ASC ? filesize1.compareTo(filesize2)
                : sort == Const.SORT_ORDER_RESULT_FILESIZE_DESC ? filesize2.compareTo(filesize1)
                : name2.compareTo(name1);
    }
}
