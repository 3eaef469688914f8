// Stand-in for the app's server, which can't be had: it answers the app's HTTP requests and
// socket.io events on this machine, from the users file and from what the app sent.
//   node server.js [users.json]      PORT (default 8088) sets the port
//   GET  /state                      what it stored: issued keys and each user's last position
//   POST /push?email=E  (JSON array) pushes the array of events to E's logged-in sockets
const http = require('http');
const fs = require('fs');
const path = require('path');
const { Server } = require('socket.io');

const port = Number(process.env.PORT || 8088);
const usersFile = process.argv[2] || path.join(__dirname, 'users.json');
const users = JSON.parse(fs.readFileSync(usersFile, 'utf8'));
const keys = new Map();       // issued key -> user
const positions = new Map();  // email -> last stored position
let nextKey = 1;

const XML = '<?xml version="1.0" encoding="UTF-8"?>';
const SUCCESS = XML + '<Messages><message type="success">global.success</message></Messages>';
const error = (code) => XML + '<Messages><message type="error">' + code + '</message></Messages>';
const decode = (text) => Buffer.from(text || '', 'base64').toString('utf8');
const findUser = (email, password) =>
  users.find((u) => u.email === email && (password === undefined || u.password === password));
const tag = (name, value) => '<' + name + '>' + (value === undefined ? '' : value) + '</' + name + '>';

function issueKey(user) {
  const key = 'k' + (nextKey++) + '-' + Math.random().toString(36).slice(2, 10);
  keys.set(key, user);
  return key;
}

function storePosition(user, lat, lng, extra) {
  positions.set(user.email, Object.assign({ latitude: Number(lat), longitude: Number(lng), time: new Date().toISOString() }, extra));
}

const routes = {
  '/preSignInNew.do': (form) => {
    const user = findUser(decode(form.userName), decode(form.password));
    if (!user) return error('website.login.signIn.incorrect');
    return XML + '<User>' + tag('userID', user.userID) + tag('versionNumber', '1.0') + tag('readAgreement', '1') +
      tag('key', issueKey(user)) + tag('verified', user.verified) + tag('vehicleType', user.vehicleType) + '</User>';
  },
  '/signIn.do': (form) => {
    const user = findUser(decode(form.userName), decode(form.password));
    if (!user) return error('website.login.signIn.incorrect.unkonwn');
    const last = positions.get(user.email) || { latitude: 0, longitude: 0 };
    return XML + '<User>' + tag('userID', user.userID) + tag('signType', form.signType) + tag('module', form.module) +
      tag('key', issueKey(user)) + tag('emailAddress', form.userName) + tag('vehicleType', user.vehicleType) +
      tag('lastLatitude', last.latitude) + tag('lastLongitude', last.longitude) + '</User>';
  },
  '/showTaxiCommuterInfo.do': (form) => {
    const user = findUser(decode(form.emailAddress));
    if (!user) return error('mobileapp.user.unknown');
    return XML + '<Taxi>' + tag('verified', user.verified) + tag('startTime', user.startTime) +
      tag('endTime', user.endTime) + tag('isTaxi', user.isTaxi) + '</Taxi>';
  },
  '/mobileapp/updateUserLocationForTaxi.do': (form) => {
    const user = keys.get(form.key);
    if (!user) return error('mobileapp.user.unlogon');
    storePosition(user, form.lastLatitude, form.lastLongitude,
      { country: form.country, state: form.state, city: form.city, isPersistent: form.isPersistent, via: 'http' });
    return SUCCESS;
  },
};

const server = http.createServer((req, res) => {
  // the app's addresses may hold "//" (appUrl ends with "/" and some paths start with one)
  const url = new URL(req.url.replace(/\/+/g, '/'), 'http://localhost');
  const route = url.pathname;
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    if (req.method === 'GET' && route === '/state') {
      res.setHeader('Content-Type', 'application/json');
      res.end(JSON.stringify({ keys: [...keys].map(([key, u]) => ({ key, email: u.email })), positions: Object.fromEntries(positions) }, null, 2));
    } else if (req.method === 'POST' && route === '/push') {
      const email = url.searchParams.get('email');
      let sent = 0;
      for (const socket of io.sockets.sockets.values()) {
        if (socket.data.user && socket.data.user.email === email) {
          socket.emit('push', body);
          sent++;
        }
      }
      res.end(JSON.stringify({ sent }));
    } else if (req.method === 'POST' && routes[route]) {
      const reply = routes[route](Object.fromEntries(new URLSearchParams(body)));
      console.log(route, '->', reply.slice(XML.length, XML.length + 60));
      res.setHeader('Content-Type', 'text/xml; charset=UTF-8');
      res.end(reply);
    } else {
      res.statusCode = 404;
      res.end();
    }
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  socket.on('login', (data) => {
    const user = keys.get(data && data.key);
    socket.data.user = user;
    console.log('socket login', user ? user.email : 'unknown key');
    socket.emit('loginCallBack', JSON.stringify({ msg: user ? 'global.success' : 'mobileapp.user.unlogon' }));
  });
  socket.on('UULT', (data) => {
    const user = socket.data.user;
    if (!user) {
      socket.emit('UUL_CB', JSON.stringify({ msg: 'mobileapp.user.unlogon' }));
      return;
    }
    const [lat, lng] = String(data.latlng).split(',');
    storePosition(user, lat, lng, { seq: data.seq, toDB: data.toDB, via: 'socket' });
    socket.emit('UUL_CB', JSON.stringify({ msg: '1' }));
  });
});

server.listen(port, '127.0.0.1', () => console.log('server stand-in listening on http://localhost:' + port));
