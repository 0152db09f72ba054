-- Data of the example. Passwords are stored as PasswordService encrypts them:
-- alice/alice123 (User), bob/bob12345 (Manager), carol/carol123 (last login 200 days ago, so the
-- scheduled job inactivates her within a minute of the start).
INSERT INTO TBLAASUBJECT (SUBJECT_ID, FIRST_NAME, LAST_NAME, EMAIL, STATUS, LAST_LOGIN_DATE) VALUES
('E1', 'Alice', 'Tan', 'alice@example.com', 'A', CURRENT_TIMESTAMP),
('E2', 'Bob', 'Lim', 'bob@example.com', 'A', CURRENT_TIMESTAMP),
('E3', 'Carol', 'Ng', 'carol@example.com', 'A', DATEADD('DAY', -200, CURRENT_TIMESTAMP));

INSERT INTO TBLAASUBJECTLOGIN (LOGIN_NAME, SUBJECT_ID, PASSWORD, PASSWORD_CHANGED_DATE, RECALL_QUESTION, RECALL_ANSWER) VALUES
('alice', 'E1', '8L0lGwgzjCMNQg8zEG+vE6EsrOU=', CURRENT_TIMESTAMP, 'First pet?', 'Rex'),
('bob', 'E2', 'U1W8uOqwg7GfpWwn/PuOsylmIhU=', CURRENT_TIMESTAMP, 'First pet?', 'Tom'),
('carol', 'E3', 'Z8v5sKoUMjT7U4o28jThowpVVfY=', CURRENT_TIMESTAMP, 'First pet?', 'Kit');

-- Company > Staff, Company > Managers
INSERT INTO TBLAAGROUP (GROUP_ID, GROUP_NAME, PARENT_GROUP_ID) VALUES
('COMPANY', 'Company', NULL), ('STAFF', 'Staff', 'COMPANY'), ('MANAGERS', 'Managers', 'COMPANY');
INSERT INTO TBLAASUBJECTGROUP (SUBJECT_ID, GROUP_ID) VALUES ('E1', 'STAFF'), ('E2', 'MANAGERS'), ('E3', 'STAFF');
INSERT INTO TBLAAGROUPADMIN (SUBJECT_ID, GROUP_ID) VALUES ('E2', 'STAFF');

INSERT INTO TBLAAROLE (ROLE_ID, ROLE_NAME) VALUES
('EMPLOYEE', 'Employee'), ('USER', 'User'), ('MANAGER', 'Manager'), ('ADMIN', 'Administrator');
INSERT INTO TBLAASUBJECTROLE (SUBJECT_ID, ROLE_ID) VALUES ('E1', 'USER');
INSERT INTO TBLAAGROUPROLE (GROUP_ID, ROLE_ID) VALUES ('COMPANY', 'EMPLOYEE'), ('MANAGERS', 'MANAGER');

-- /main for users and managers, /reports for managers, /admin for administrators
INSERT INTO TBLAAPERMISSION (PERMISSION_ID, PERMISSION_NAME) VALUES
('MAIN', 'main pages'), ('REPORTS', 'reports'), ('ADMIN', 'administration');
INSERT INTO TBLAAROLEPERMISSION (ROLE_ID, PERMISSION_ID) VALUES
('USER', 'MAIN'), ('MANAGER', 'MAIN'), ('MANAGER', 'REPORTS'), ('ADMIN', 'ADMIN');
INSERT INTO TBLAARESOURCE (RESOURCE_ID, RESOURCE_NAME, RESOURCE_PATH, RESOURCE_TYPE) VALUES
('MAIN', 'Main pages', '/main', 'URI'), ('REPORTS', 'Reports', '/reports', 'URI'), ('ADMIN', 'Administration', '/admin', 'URI');
INSERT INTO TBLAAPERMISSIONRESOURCE (PERMISSION_ID, RESOURCE_ID) VALUES
('MAIN', 'MAIN'), ('REPORTS', 'REPORTS'), ('ADMIN', 'ADMIN');
