CREATE TABLE history (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    created INTEGER,
    note_guid_list TEXT,
    tag_guid_list TEXT,
    note_name_list TEXT,
    tag_name_list TEXT
);
