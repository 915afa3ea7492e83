// Seed of the Parse backend: loads the rows of seed.json through the REST API with the master key
// when the database has no Settings row yet. Settings come last, so a Settings row means the seed
// is complete. Rows are created in file order (the feed shows the newest first). In seed.json a
// {"relation": class, "rows": [...]} value creates those rows and relates them, a
// {"__type": "File", "name": ...} value uploads the named file made below, and a Date with
// "haceMinutos" is that many minutes before now.
const filas = require('./seed.json');

const SERVER = 'http://127.0.0.1:1337/parse';
const HEADERS = { 'X-Parse-Application-Id': 'pueblaApp', 'X-Parse-Master-Key': 'pueblaMasterKey' };

// White square with the blue diagonal band, 24x24 PNG.
const FRANJA = 'iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAcElEQVR42q3VyQ2AQAwDwPRBJ9S4PQeQkJYjm8Ox5fc8bVE02z6eFYoCQn8FgUylDK2UGuQoqioUJQuFSgrKKDGUVAIor3hQSVlCVcWGAMWAMOULwcoL6igTaio31FcuiKJ4UHXwhKLYEHYHQlFO6ADiSRwcsT496wAAAABJRU5ErkJggg==';

// Half a second of a 440 Hz tone, 8 kHz 8-bit mono WAV.
function grito() {
	const muestras = 4000;
	const wav = Buffer.alloc(44 + muestras);
	wav.write('RIFF', 0); wav.writeUInt32LE(36 + muestras, 4); wav.write('WAVEfmt ', 8);
	wav.writeUInt32LE(16, 16); wav.writeUInt16LE(1, 20); wav.writeUInt16LE(1, 22);
	wav.writeUInt32LE(8000, 24); wav.writeUInt32LE(8000, 28); wav.writeUInt16LE(1, 32); wav.writeUInt16LE(8, 34);
	wav.write('data', 36); wav.writeUInt32LE(muestras, 40);
	for (let i = 0; i < muestras; i++) {
		wav[44 + i] = 128 + Math.round(100 * Math.sin(2 * Math.PI * 440 * i / 8000));
	}
	return wav;
}

const ARCHIVOS = {
	'franja.png': { tipo: 'image/png', datos: Buffer.from(FRANJA, 'base64') },
	'grito.wav': { tipo: 'audio/wav', datos: grito() },
};
const subidos = {};

async function rest(method, path, body, tipo) {
	const res = await fetch(SERVER + path, {
		method,
		headers: { ...HEADERS, 'Content-Type': tipo || 'application/json' },
		body: tipo ? body : body && JSON.stringify(body),
	});
	const json = await res.json();
	if (!res.ok) {
		throw new Error(method + ' ' + path + ': ' + JSON.stringify(json));
	}
	return json;
}

async function archivo(name) {
	if (!subidos[name]) {
		const f = ARCHIVOS[name];
		const r = await rest('POST', '/files/' + name, f.datos, f.tipo);
		subidos[name] = { __type: 'File', name: r.name, url: r.url };
	}
	return subidos[name];
}

async function valor(v) {
	if (v && v.relation) {
		const objects = [];
		for (const row of v.rows) {
			objects.push({ __type: 'Pointer', className: v.relation, objectId: await crear(v.relation, row) });
		}
		return { __op: 'AddRelation', objects };
	}
	if (v && v.__type === 'File') {
		return archivo(v.name);
	}
	if (v && v.__type === 'Date' && v.haceMinutos !== undefined) {
		return { __type: 'Date', iso: new Date(Date.now() - v.haceMinutos * 60000).toISOString() };
	}
	return v;
}

async function crear(className, row) {
	const body = {};
	for (const k of Object.keys(row)) {
		body[k] = await valor(row[k]);
	}
	return (await rest('POST', '/classes/' + className, body)).objectId;
}

async function main() {
	const settings = await rest('GET', '/classes/Settings?limit=1');
	if (settings.results.length > 0) {
		console.log('seed: ya cargado');
		return;
	}
	for (const className of Object.keys(filas)) {
		for (const row of filas[className]) {
			await crear(className, row);
		}
		console.log('seed: ' + className + ' ' + filas[className].length);
	}
}

main().catch((e) => { console.error(e.message); process.exit(1); });
