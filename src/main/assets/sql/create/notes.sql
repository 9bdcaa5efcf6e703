CREATE TABLE notes (
    guid TEXT PRIMARY KEY,
    notebook_guid TEXT,
    title TEXT,
    content TEXT,
    tags TEXT,
    path_html TEXT,
    path_thumbnail TEXT,
    file_size INTEGER,
    downloaded INTEGER,
    created INTEGER,
    updated INTEGER,
    download_status INTEGER,
    source_url TEXT
);
