CREATE TABLE notebooks (
    guid TEXT PRIMARY KEY,
    title TEXT
);
