CREATE TABLE users (
    guid INTEGER PRIMARY KEY,
    user_id TEXT,
    user_name TEXT,
    shardId TEXT,
    created INTEGER,
    updated INTEGER,
    point INTEGER
);
