-- Stand-in timetable for Testville, served by the stand-in server (stubs/server) as the one entry
-- of its 7z archive. Schema "v2": integer ids, arrival_time in seconds after midnight, the *_hist
-- ids, stop_address and the headsign table. There is deliberately no frequencies table.
PRAGMA user_version = 2;

CREATE TABLE agency (agency_id text primary key, agency_name text, agency_url text,
	agency_timezone text, agency_phone text, agency_lang text);
CREATE TABLE routes (route_id integer primary key, agency_id text, route_short_name text,
	route_long_name text, route_desc text, route_type integer, route_url text, route_color text,
	route_text_color text, route_id_hist text);
CREATE TABLE stops (stop_id integer primary key, stop_code text, stop_name text, stop_desc text,
	stop_lat real, stop_lon real, zone_id text, stop_url text, location_type text,
	parent_station text, stop_address text, stop_id_hist text);
CREATE TABLE trips (route_id integer, service_id integer, trip_id integer primary key,
	trip_headsign integer, direction_id integer, block_id integer, shape_id integer);
CREATE TABLE stop_times (trip_id integer, arrival_time integer, departure_time integer,
	stop_id integer, stop_sequence integer, stop_headsign text, pickup_type integer,
	drop_off_type integer, shape_dist_traveled integer, timepoint integer);
CREATE TABLE calendar (service_id integer primary key, monday integer, tuesday integer,
	wednesday integer, thursday integer, friday integer, saturday integer, sunday integer,
	start_date integer, end_date integer);
CREATE TABLE calendar_dates (service_id integer, date integer, exception_type integer);
CREATE TABLE shapes (shape_id integer, shape_pt_lat real, shape_pt_lon real,
	shape_pt_sequence integer, shape_dist_traveled integer);
CREATE TABLE headsign (key integer, description text);
CREATE TABLE transfers (from_stop_id integer, to_stop_id integer, transfer_type integer,
	min_transfer_time integer);

INSERT INTO agency VALUES ('TT', 'Testville Transit', 'http://transit.example', 'America/New_York',
	'555-0100', 'en');

-- one service, every day, valid 2000-2099
INSERT INTO calendar VALUES (1, 1, 1, 1, 1, 1, 1, 1, 20000101, 20991231);
INSERT INTO calendar_dates VALUES (1, 20991225, 2);

INSERT INTO routes VALUES
	(10, 'TT', '10', 'Central - University', 'Bus via Harbour Interchange', 3, '', '1E5AA8', 'FFFFFF', 'RTE-10'),
	(11, 'TT', '11', 'Harbour Interchange - University', 'Bus', 3, '', '5B9BD5', 'FFFFFF', 'RTE-11'),
	(20, 'TT', 'T1', 'Central Rail - Airport', 'Train via Northgate', 2, '', 'F28C28', 'FFFFFF', 'RTE-T1'),
	(30, 'TT', 'F1', 'Harbour Interchange - Island Wharf', 'Ferry', 4, '', '2E9E4F', 'FFFFFF', 'RTE-F1'),
	(40, 'TT', '40', 'Central Tram - Museum', 'Tram via Library', 0, '', '8E44AD', 'FFFFFF', 'RTE-40');

-- stops 1, 6, 9, 2 and 10 lie within 400 m of 40.7500,-73.9900 (0, 84, 84, 279, 337 m)
INSERT INTO stops VALUES
	(1, '101', 'Central Bus Station', 'Bus station', 40.7500, -73.9900, '1', '', '0', '', '1 Station Sq, Testville', 'STP-1001'),
	(2, '102', 'Market St', 'Bus stop', 40.75251, -73.9900, '1', '', '0', '', '120 Market St, Testville', 'STP-1002'),
	(3, '103', 'Park Ave', 'Bus stop', 40.7600, -73.9880, '1', '', '0', '', '45 Park Ave, Testville', 'STP-1003'),
	(4, '104', 'Harbour Interchange', 'Bus and ferry interchange', 40.7680, -73.9860, '2', '', '0', '', '2 Harbour Rd, Testville', 'STP-1004'),
	(5, '105', 'University', 'Bus stop', 40.7750, -73.9850, '2', '', '0', '', '100 College Rd, Testville', 'STP-1005'),
	(6, '106', 'Central Rail', 'Railway station', 40.7500, -73.9910, '1', '', '0', '', '3 Station Sq, Testville', 'STP-1006'),
	(7, '107', 'Northgate', 'Railway station', 40.7650, -74.0050, '2', '', '0', '', '80 North Rd, Testville', 'STP-1007'),
	(8, '108', 'Airport', 'Railway station', 40.7800, -74.0400, '3', '', '0', '', '1 Airport Dr, Testville', 'STP-1008'),
	(9, '109', 'Central Tram', 'Tram stop', 40.7500, -73.9890, '1', '', '0', '', '5 Station Sq, Testville', 'STP-1009'),
	(10, '110', 'Library', 'Tram stop', 40.7500, -73.98601, '1', '', '0', '', '30 Library Ln, Testville', 'STP-1010'),
	(11, '111', 'Museum', 'Tram stop', 40.7500, -73.9740, '1', '', '0', '', '12 Museum Way, Testville', 'STP-1011'),
	(12, '112', 'Island Wharf', 'Ferry wharf', 40.7700, -73.9600, '3', '', '0', '', '1 Wharf Rd, Testville', 'STP-1012');

INSERT INTO headsign VALUES (1, 'University'), (2, 'Central'), (3, 'Harbour Interchange'),
	(4, 'Airport'), (5, 'Central Rail'), (6, 'Island Wharf'), (8, 'Museum'), (9, 'Central Tram');

INSERT INTO transfers VALUES (4, 4, 2, 300);

-- Stop patterns, one per shape: seconds after the trip's start and metres along the shape.
CREATE TEMP TABLE pattern_stop (shape_id integer, stop_sequence integer, stop_id integer,
	secs integer, dist integer);
INSERT INTO pattern_stop VALUES
	(1001, 1, 1, 0, 0), (1001, 2, 2, 240, 279), (1001, 3, 3, 540, 1127), (1001, 4, 4, 840, 2032), (1001, 5, 5, 1440, 2814),
	(1002, 1, 5, 0, 0), (1002, 2, 4, 600, 782), (1002, 3, 3, 900, 1686), (1002, 4, 2, 1200, 2535), (1002, 5, 1, 1440, 2814),
	(1003, 1, 1, 0, 0), (1003, 2, 2, 240, 279), (1003, 3, 3, 540, 1127), (1003, 4, 4, 840, 2032),
	(1101, 1, 4, 0, 0), (1101, 2, 5, 600, 782),
	(2001, 1, 6, 0, 0), (2001, 2, 7, 480, 2043), (2001, 3, 8, 1200, 5435),
	(2002, 1, 8, 0, 0), (2002, 2, 7, 720, 3392), (2002, 3, 6, 1200, 5435),
	(3001, 1, 4, 0, 0), (3001, 2, 12, 900, 2206),
	(3002, 1, 12, 0, 0), (3002, 2, 4, 900, 2206),
	(4001, 1, 9, 0, 0), (4001, 2, 10, 120, 253), (4001, 3, 11, 600, 1267),
	(4002, 1, 11, 0, 0), (4002, 2, 10, 480, 1014), (4002, 3, 9, 600, 1267);

-- Hourly runs: one trip at hh:minute for each hour from first_hour to last_hour, with trip_id
-- trip_base + hh. The bus 10 short working (lowest ids) and its bus 11 continuation share
-- block 100 + hh.
CREATE TEMP TABLE run (shape_id integer, route_id integer, direction_id integer,
	trip_headsign integer, minute integer, first_hour integer, last_hour integer,
	trip_base integer, has_block integer);
INSERT INTO run VALUES
	(1003, 10, 0, 3, 0, 6, 21, 100, 1),
	(1001, 10, 0, 1, 30, 5, 22, 200, 0),
	(1002, 10, 1, 2, 0, 6, 23, 300, 0),
	(1101, 11, 0, 1, 20, 6, 21, 400, 1),
	(2001, 20, 0, 4, 10, 6, 22, 500, 0),
	(2002, 20, 1, 5, 40, 6, 22, 600, 0),
	(3001, 30, 0, 6, 20, 6, 22, 700, 0),
	(3001, 30, 0, 6, 50, 6, 22, 750, 0),
	(3002, 30, 1, 3, 5, 6, 22, 800, 0),
	(3002, 30, 1, 3, 35, 6, 22, 850, 0),
	(4001, 40, 0, 8, 5, 6, 22, 900, 0),
	(4002, 40, 1, 9, 35, 6, 22, 950, 0);

CREATE TEMP TABLE departure AS
	WITH RECURSIVE hours(h) AS (SELECT 0 UNION ALL SELECT h + 1 FROM hours WHERE h < 23)
	SELECT r.*, r.trip_base + h AS trip_id, h * 3600 + r.minute * 60 AS start_time,
		CASE WHEN r.has_block THEN 100 + h END AS block_id
	FROM run r JOIN hours ON h BETWEEN r.first_hour AND r.last_hour;

INSERT INTO trips
	SELECT route_id, 1, trip_id, trip_headsign, direction_id, block_id, shape_id
	FROM departure ORDER BY trip_id;

INSERT INTO stop_times
	SELECT d.trip_id, d.start_time + p.secs, d.start_time + p.secs, p.stop_id,
		p.stop_sequence, NULL, 0, 0, p.dist, 1
	FROM departure d JOIN pattern_stop p ON p.shape_id = d.shape_id
	ORDER BY d.trip_id, p.stop_sequence;

-- Each shape: its stops (odd sequence numbers) and the midpoints between them (even ones).
INSERT INTO shapes
	SELECT p.shape_id, s.stop_lat, s.stop_lon, 2 * p.stop_sequence - 1, p.dist
	FROM pattern_stop p JOIN stops s ON s.stop_id = p.stop_id
	UNION ALL
	SELECT a.shape_id, (sa.stop_lat + sb.stop_lat) / 2, (sa.stop_lon + sb.stop_lon) / 2,
		2 * a.stop_sequence, (a.dist + b.dist) / 2
	FROM pattern_stop a
	JOIN pattern_stop b ON b.shape_id = a.shape_id AND b.stop_sequence = a.stop_sequence + 1
	JOIN stops sa ON sa.stop_id = a.stop_id
	JOIN stops sb ON sb.stop_id = b.stop_id
	ORDER BY 1, 4;

CREATE INDEX stop_times_trip_id ON stop_times (trip_id);
CREATE INDEX stop_times_stop_id ON stop_times (stop_id);
CREATE INDEX trips_route_id ON trips (route_id);
CREATE INDEX shapes_shape_id ON shapes (shape_id);
