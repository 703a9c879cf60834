-- Table of the database "discrimination" (PostgreSQL and HSQLDB): discrimination.rate, also read as rate through the view.
CREATE SCHEMA IF NOT EXISTS discrimination;
CREATE TABLE IF NOT EXISTS discrimination.rate (ns VARCHAR(1000), id VARCHAR(1000), time INTEGER, "hiredRateGreen" DOUBLE PRECISION, "hiredRatePurple" DOUBLE PRECISION);
DROP VIEW IF EXISTS rate;
CREATE VIEW rate AS SELECT * FROM discrimination.rate;
