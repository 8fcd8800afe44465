-- Tables of the device database (equipment.db) at DBOpenHelper's version 11.
-- AppUtil.copyDatabase runs this file; each statement ends with a semicolon.
-- Column order matters: DBhelper inserts positional values and reads dvr_usr by position.
-- ddnsid is text, so ids keep letters and leading zeros.

create table if not exists dvr_usr(
	id integer PRIMARY KEY AUTOINCREMENT,
	devicename TEXT,
	deviceip varchar(100),
	deviceport int DEFAULT 9000,
	usrname varchar(20) DEFAULT 'admin',
	usrpwd varchar(20) DEFAULT '',
	chnum int DEFAULT 4,
	ddnsid varchar(100),
	useddnsid int DEFAULT 0,
	pushid varchar(20) DEFAULT '',
	usedpush int DEFAULT 0,
	pushplatform int DEFAULT 0,
	indexid int DEFAULT -1
);

-- One row per channel that has settings; favorite 1 marks a favourite channel.
-- The six text columns between chnum and favorite are filled with '' and never read.
create table if not exists channelinfo(
	id integer PRIMARY KEY AUTOINCREMENT,
	devicename TEXT,
	channel int,
	chnum int,
	reserve1 varchar(100) DEFAULT '',
	reserve2 varchar(100) DEFAULT '',
	reserve3 varchar(100) DEFAULT '',
	reserve4 varchar(100) DEFAULT '',
	reserve5 varchar(100) DEFAULT '',
	reserve6 varchar(100) DEFAULT '',
	favorite int DEFAULT 0
);

-- Local recordings; channel is stored counted from 1, savetime in milliseconds.
create table if not exists videos(
	id integer PRIMARY KEY AUTOINCREMENT,
	devicename TEXT,
	channel int,
	videoname varchar(100),
	imagename varchar(100) DEFAULT '',
	savetime varchar(100) DEFAULT ''
);

-- Snapshots; channel is stored counted from 1, savetime in milliseconds.
create table if not exists images(
	id integer PRIMARY KEY AUTOINCREMENT,
	devicename TEXT,
	channel int,
	imagename varchar(100),
	savetime varchar(100) DEFAULT ''
);
