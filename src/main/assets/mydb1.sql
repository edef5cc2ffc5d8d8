CREATE TABLE advice (id INTEGER PRIMARY KEY, title TEXT, comment TEXT, show TEXT DEFAULT '0', state TEXT, action TEXT, txt_btn TEXT);
CREATE TABLE userinfo (id INTEGER PRIMARY KEY, fcmToken TEXT DEFAULT '', state TEXT DEFAULT 'install', bigend TEXT DEFAULT '0', userId TEXT DEFAULT '', codeTrk TEXT DEFAULT '0', pyment TEXT DEFAULT '0', sendinfo TEXT DEFAULT '0', d_ins TEXT DEFAULT '0');
CREATE TABLE stting (id INTEGER PRIMARY KEY, fontsize, fontname, location, time, show_time, color_txt, other, color_bc, ulsopen, setback, power, opacityText, opacityBackground, opacityImages, alarm, alarmTime, speed, pitch, loop_f);
CREATE TABLE dasteh (id INTEGER PRIMARY KEY, matn TEXT);
CREATE TABLE zirdasteh (id INTEGER PRIMARY KEY AUTOINCREMENT, maten TEXT, zirid TEXT);
CREATE TABLE mess (id INTEGER PRIMARY KEY AUTOINCREMENT, matn TEXT, zirid TEXT, show TEXT DEFAULT '0', id_dasteh TEXT);
CREATE TABLE audiogroups (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE audiosubgroups (id INTEGER PRIMARY KEY AUTOINCREMENT, id_g INTEGER, name TEXT);
CREATE TABLE audiomessages (id INTEGER PRIMARY KEY AUTOINCREMENT, id_g INTEGER, id_s INTEGER, name TEXT, url TEXT, comment TEXT DEFAULT '', flag INTEGER DEFAULT 1, duration INTEGER DEFAULT 0, selected INTEGER DEFAULT 0);
CREATE TABLE image (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, show TEXT DEFAULT '0', flag TEXT DEFAULT '1');
CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, flag TEXT DEFAULT '0', status TEXT DEFAULT '', url TEXT DEFAULT '');
CREATE TABLE question (id INTEGER PRIMARY KEY, soal TEXT, javab TEXT DEFAULT '', flag TEXT DEFAULT '0');
CREATE TABLE help (id INTEGER PRIMARY KEY, title TEXT, text TEXT);
CREATE TABLE definition (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, imgname TEXT);
INSERT INTO userinfo (id) VALUES (1);
INSERT INTO stting VALUES (1, 18, 1, 22, 5000, 2000, -1, 0, -16777216, 0, 1, 0, 255, 150, 200, 0, '', 1.0, 1.0, 0);
INSERT INTO advice VALUES
(1, 'Purchase and activation', 'Activate the app to keep showing your messages after the free trial.', '0', 'activity', 'pay', 'Purchase'),
(2, 'Your free trial has ended', 'The free trial period is over. Purchase and activate the app to go on using it.', '1', 'activity', 'pay', 'Purchase'),
(3, 'Permissions needed', 'Give the app the permissions it needs to store and show your messages.', '1', 'permision', 'permision', 'Allow'),
(4, 'Start showing messages', 'Press Start so that your selected messages are shown over other apps.', '0', 'activity', 'start', 'Start'),
(5, 'Choose your messages', 'Select the text messages you want to see from the library.', '0', 'activity', 'txt_m', 'Messages'),
(6, 'Write your own messages', 'Messages you write yourself are kept in the group My messages.', '0', 'activity', 'txt_ma', 'Write'),
(7, 'Choose images', 'Select images to be shown along with your messages.', '0', 'activity', 'img_m', 'Images'),
(8, 'Listen to audio messages', 'Play audio messages or make your own.', '0', 'activity', 'voice_m', 'Audio'),
(9, 'Read the help', 'Learn how each part of the app works.', '0', 'activity', 'help', 'Help'),
(10, 'New notifications', 'You have notifications you have not read yet.', '1', 'activity', 'notification', 'Notifications'),
(11, 'Adjust the display', 'Choose the font, colours, position and timing of the messages.', '0', 'activity', 'setting', 'Settings'),
(12, 'Settings guide video', 'Watch a short video about the settings.', '0', 'url', 'http://127.0.0.1:8787/help/video-setting', 'Watch'),
(13, 'Questions and answers', 'Read the answers to common questions.', '0', 'activity', 'question', 'Questions');
INSERT INTO dasteh VALUES (11, 'My messages');
INSERT INTO zirdasteh VALUES (70, 'My messages', '11');
INSERT INTO audiogroups VALUES (11, 'My messages');
INSERT INTO help VALUES
(1, 'Showing messages', 'Select messages or images, then press Start on the main screen. They appear for a moment over other apps.'),
(2, 'Your own messages', 'In Messages, add your own text. It is saved in the group My messages.'),
(3, 'Audio messages', 'In Audio messages, play a message or record your own and make a subliminal audio from it.');
INSERT INTO question VALUES
(1, 'What does the app do?', 'It shows the messages you pick for a moment over other apps, again and again.', '1'),
(2, 'How do I stop the messages?', 'Press Stop on the main screen.', '1');
