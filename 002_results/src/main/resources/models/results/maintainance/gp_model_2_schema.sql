-- Tables of the database "gp_model_2" (PostgreSQL and HSQLDB): one row per doctor and patient of a simulation, its fee, and per-step results.
CREATE TABLE IF NOT EXISTS doctor (simid VARCHAR(255), id INTEGER);
CREATE TABLE IF NOT EXISTS patient (simid VARCHAR(255), id INTEGER);
CREATE TABLE IF NOT EXISTS fees (simid VARCHAR(255), fee DOUBLE PRECISION);
CREATE TABLE IF NOT EXISTS condition_treatment (simid VARCHAR(255), p_certainty DOUBLE PRECISION);
CREATE TABLE IF NOT EXISTS rt_doctor (simid VARCHAR(255), id INTEGER, time INTEGER, waitinglist INTEGER, baseeffort DOUBLE PRECISION, referralcount INTEGER, nothingcount INTEGER, treatmentcount INTEGER);
CREATE TABLE IF NOT EXISTS rt_patient (simid VARCHAR(255), id INTEGER, time INTEGER, utility DOUBLE PRECISION);
