// NCS beacon server stand-in: answers the path the app asks of NCSNetworkService
// (/gettriggers/<beacon>.json) on 127.0.0.1 port 80 from the triggers stored per beacon in
// triggers.json. A beacon is named by its MAC (BSSID without colons), as the app asks: the stadium
// beacons CLEARANCESYSTEMSINC_NC0000000009 (0c:4d:e9:00:00:09) and _NC0000000014 (0c:4d:e9:00:00:14).
// An unknown beacon or path gives 404.
const http = require('http');
const triggers = require('./triggers.json');

http.createServer((req, res) => {
	const m = /^\/gettriggers\/([^/]+)\.json$/.exec(req.url);
	let status = 404;
	let body = { error: 'not found' };
	if (req.method === 'GET' && m && triggers[m[1]]) {
		status = 200;
		body = triggers[m[1]];
	}
	console.log(req.method + ' ' + req.url + ' ' + status);
	res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
	res.end(JSON.stringify(body));
}).listen(80, '127.0.0.1', () => console.log('NCS server on http://127.0.0.1:80'));
