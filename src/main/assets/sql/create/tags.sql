CREATE TABLE tags (
    guid TEXT PRIMARY KEY,
    title TEXT
);
