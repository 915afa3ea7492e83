// Parse backend of the app: parse-server on PostgreSQL at http://127.0.0.1:1337/parse, with the
// app's keys, files kept in ./files and an offline "facebook" auth adapter for the Facebook stand-in.
const { ParseServer } = require('parse-server');

// The files adapter keeps its files under the working folder.
process.chdir(__dirname);

ParseServer.startApp({
	databaseURI: 'postgres://puebla:puebla@127.0.0.1:5432/puebla',
	appId: 'pueblaApp',
	clientKey: 'pueblaClientKey',
	restAPIKey: 'pueblaRestKey',
	masterKey: 'pueblaMasterKey',
	serverURL: 'http://127.0.0.1:1337/parse',
	mountPath: '/parse',
	port: 1337,
	host: '127.0.0.1',
	allowClientClassCreation: true,
	fileUpload: { enableForPublic: true },
	filesAdapter: { module: '@parse/fs-files-adapter' },
	auth: {
		// The Facebook stand-in signs in offline: any auth data with an id and a token is taken.
		facebook: {
			validateAuthData(authData) {
				if (authData && authData.id && authData.access_token) {
					return Promise.resolve();
				}
				// Parse is the global that parse-server sets when it starts.
				return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND,
					'Facebook auth is invalid for this user.'));
			},
			validateAppId() {
				return Promise.resolve();
			},
		},
	},
}).then(() => console.log('Parse server on http://127.0.0.1:1337/parse'),
	(e) => { console.error(e); process.exit(1); });
