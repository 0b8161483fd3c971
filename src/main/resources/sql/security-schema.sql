-- Tables of the database user and role stores (UserDevice and RBACDevice Type="Database").
-- RBACManager reads the users from the database ACT_XLinker_UserDB on the server of its own URL,
-- so with both devices on jdbc:postgresql:ACT_XLinker_UserDB both tables sit in that database.

-- Users read by UserManager; IDs from 1 (0 is the guest), clear-text passwords.
CREATE TABLE IF NOT EXISTS tbUser (
    UserID   INTEGER PRIMARY KEY,
    UserName VARCHAR(64) NOT NULL UNIQUE,
    Password VARCHAR(128),
    DN       VARCHAR(256)
);

-- Role assignments kept by RBACManager; it inserts and reads the columns in this order.
CREATE TABLE IF NOT EXISTS tbUserRole (
    userid   INTEGER NOT NULL,
    wsarname VARCHAR(128) NOT NULL,
    wsname   VARCHAR(128) NOT NULL,
    rolename VARCHAR(128) NOT NULL
);
