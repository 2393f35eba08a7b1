-- Sample tables of the example start and the tests; run on each new connection, so it changes nothing twice.
CREATE TABLE IF NOT EXISTS CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40));
MERGE INTO CUSTOMERS KEY(ID) VALUES (1, 'Ana Novak', 'Ljubljana'), (2, 'Bor Kranjc', 'Maribor'), (3, 'Cene Zupan', 'Ljubljana');
CREATE TABLE IF NOT EXISTS PRODUCTS(ID INT PRIMARY KEY, TITLE VARCHAR(40), PRICE DECIMAL(8, 2));
MERGE INTO PRODUCTS KEY(ID) VALUES (1, 'Tea', 3.50), (2, 'Coffee', 4.20), (3, 'Honey', 7.95);
CREATE TABLE IF NOT EXISTS ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, PRODUCT_ID INT, QUANTITY INT);
MERGE INTO ORDERS KEY(ID) VALUES (1, 1, 1, 2), (2, 1, 3, 1), (3, 2, 2, 5), (4, 3, 1, 1);
