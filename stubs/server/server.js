/*
 * Stand-in for the taxi backend and its socket server (port 8081), for running and testing the
 * customer app. Data lives in memory, loaded from seed.json. The /driver/* paths act as the driver
 * of a request that the app sent (or drop its client's connection), and /reset loads the seed again.
 */
var http = require('http');
var fs = require('fs');
var path = require('path');
var url = require('url');
var querystring = require('querystring');

var PORT = +(process.env.PORT || 8081);
var SEED = path.join(__dirname, 'seed.json');
var FOTO = fs.readFileSync(path.join(__dirname, 'taxista.png'));

var db;
// Requests kept for their driver: idConductor -> {ss, idCliente, estado}; estado as the app's
// ServicioNodeJs names it: 4 waiting for the answer, 3 on the way, 2 in service.
var solicitudes;
// idCliente -> socket of the client
var sockets;

function reset() {
    db = JSON.parse(fs.readFileSync(SEED, 'utf8'));
    solicitudes = {};
    sockets = {};
}

function cliente(id) {
    return db.clientes.filter(function (c) { return c.idCliente === String(id); })[0];
}

function conductor(id) {
    return db.conductores.filter(function (c) { return c.idConductor === String(id); })[0];
}

function deCliente(lista, p) {
    return lista.filter(function (r) { return r.idCliente === p.idCliente; });
}

// What changed since the client's mod; everything when its count does not add up.
function cambios(lista, p) {
    var mod = +p.mod || 0;
    var nuevos = lista.filter(function (r) { return r.mod > mod; });
    var tiene = lista.length - nuevos.length;
    return (+p.cantidad || 0) === tiene ? nuevos : lista;
}

// The socket of the client whose request the driver holds.
function socketDe(idConductor) {
    var s = solicitudes[idConductor];
    return s && sockets[s.idCliente];
}

function enviar(idConductor, evento, dato) {
    var socket = socketDe(idConductor);
    if (socket) {
        socket.emit(evento, dato);
    }
    return !!socket;
}

function hoy() {
    var d = new Date();
    return {dia: d.getDate() + '/' + (d.getMonth() + 1) + '/' + d.getFullYear(), hora: d.getHours() + ':' + d.getMinutes()};
}

var rutas = {
    '/login': function (p) {
        var c = db.clientes.filter(function (c) { return c.usuario === p.usuario && c.clave === p.clave; })[0];
        return c ? {idCliente: c.idCliente, tipoCliente: c.tipoCliente} : [401, {mensaje: 'Usuario o clave incorrectos'}];
    },
    '/estadoCliente': function (p) {
        if (!cliente(p.idCliente)) {
            return [404, {mensaje: 'El cliente no existe'}];
        }
        return Object.keys(solicitudes).filter(function (id) { return solicitudes[id].idCliente === p.idCliente; })
            .map(function (id) { return Object.assign({}, conductor(id), {stateConductor: solicitudes[id].estado}); });
    },
    '/syncLugares': function (p) { return cambios(db.zonas, p); },
    '/syncTarifas': function (p) { return cambios(db.tarifas, p); },
    '/syncFactor': function (p) {
        var c = cliente(p.idCliente);
        return c && c.tarifaValor ? {success: true, tarifaValor: c.tarifaValor, tarifaOperacion: c.tarifaOperacion}
            : {success: false, mensaje: 'El cliente no tiene factor tarifario'};
    },
    '/getListConductorGeo': function (p) {
        // A driver who holds a request is busy.
        return db.conductores.filter(function (c) { return !solicitudes[c.idConductor] && (!+p.typeMobile || c.tipo === p.typeMobile); });
    },
    '/reservas': function (p) { return deCliente(db.reservas, p); },
    '/addreservas': function (p) {
        if (!cliente(p.idCliente) || !p.origen || !p.destino) {
            return [400, {success: false}];
        }
        db.reservas.push({idCliente: p.idCliente, pasajero: p.pasajero, origen: p.origen, refOrigen: p.refOrigen, destino: p.destino,
            refDestino: p.refDestino, latOrigen: p.latOrigen, lonOrigen: p.lonOrigen, tipoServicio: p.tipoServicio,
            costo: p.costo, fecha: p.fecha, hora: p.hora});
        return {success: true};
    },
    '/historyClient': function (p) { return deCliente(db.historial, p); },
    '/frequentClient': function (p) { return deCliente(db.rutas, p); },
    '/removeFrequentClient': function (p) {
        var antes = db.rutas.length;
        db.rutas = db.rutas.filter(function (r) { return r.dserv_iddetalleservicio !== p.idServicio; });
        return db.rutas.length < antes ? {success: true} : [404, {success: false}];
    },
    '/dataAlertClient': function (p) {
        var c = cliente(p.idCliente);
        return c ? c.alerta : [404, {}];
    },
    '/updateAlertClient': function (p) {
        var c = cliente(p.idCliente);
        if (!c) {
            return [404, {success: false}];
        }
        c.alerta = {alertName: p.alertName, alertEmail: p.alertEmail, alertCelPhone: p.alertCelPhone,
            stateCelPhone: p.stateCelPhone, stateAlert: p.stateAlert};
        return {success: true};
    },
    '/calificarConductor': function (p) {
        var c = conductor(p.idConductor);
        var nota = +p.calificacion;
        if (!c || !cliente(p.idCliente) || !(nota >= 0 && nota <= 5)) {
            return [400, {success: false}];
        }
        c.calification = (c.calification * c.votos + nota) / (c.votos + 1);
        c.votos++;
        return {success: true, calification: c.calification};
    },
    // The driver's side.
    '/driver/solicitudes': function () { return solicitudes; },
    '/driver/respuesta': function (p) {
        var s = solicitudes[p.idConductor];
        if (!s || s.estado !== 4 || !enviar(p.idConductor, 'getRespuestaSolicitudServicio', p.respuesta)) {
            return [404, {success: false}];
        }
        if (p.respuesta === '1') {
            s.estado = 3;
        } else {
            delete solicitudes[p.idConductor];
        }
        return {success: true};
    },
    '/driver/geo': function (p) {
        var c = conductor(p.idConductor);
        if (!c || !enviar(p.idConductor, 'getGeoConductor', JSON.stringify({latitud: p.latitud, longitud: p.longitud}))) {
            return [404, {success: false}];
        }
        c.coordinates = [p.latitud, p.longitud];
        return {success: true};
    },
    '/driver/servicio': function (p) {
        var s = solicitudes[p.idConductor];
        if (!s || s.estado === 4 || !enviar(p.idConductor, 'iniciarFinalizarServicioConductor', p.estado)) {
            return [404, {success: false}];
        }
        if (p.estado === '1') {
            s.estado = 2;
        } else {
            var h = hoy();
            db.historial.push({idCliente: s.idCliente, dserv_origen: s.ss.origin, dserv_destino: s.ss.destine,
                dserv_refdestino: s.ss.refDestine, dserv_dia: h.dia, dserv_hora: h.hora, dserv_costo: s.ss.cost});
            delete solicitudes[p.idConductor];
        }
        return {success: true};
    },
    // The client's connection drops, and its request is lost with it.
    '/driver/cortar': function (p) {
        var socket = socketDe(p.idConductor);
        if (!socket) {
            return [404, {success: false}];
        }
        delete solicitudes[p.idConductor];
        socket.disconnect();
        return {success: true};
    },
    '/reset': function () {
        reset();
        return {success: true};
    }
};

var server = http.createServer(function (req, res) {
    var u = url.parse(req.url, true);
    var cuerpo = '';
    req.on('data', function (d) { cuerpo += d; });
    req.on('end', function () {
        var foto = /^\/imagenes\/taxistas\/(.+)$/.exec(u.pathname);
        if (foto && db.conductores.some(function (c) { return c.photo === foto[1]; })) {
            res.writeHead(200, {'Content-Type': 'image/png'});
            return res.end(FOTO);
        }
        var ruta = rutas[u.pathname];
        var r = ruta ? ruta(Object.assign({}, u.query, querystring.parse(cuerpo))) : [404, {mensaje: 'No existe ' + u.pathname}];
        var estado = Array.isArray(r) && typeof r[0] === 'number' ? r[0] : 200;
        res.writeHead(estado, {'Content-Type': 'application/json'});
        res.end(JSON.stringify(estado === 200 ? r : r[1]));
    });
});

function json(dato) {
    try {
        return typeof dato === 'string' ? JSON.parse(dato) : dato;
    } catch (e) {
        return null;
    }
}

var io = require('socket.io')(server);
io.on('connection', function (socket) {
    socket.on('setUpdateSocketCliente', function (dato) {
        var d = json(dato);
        if (d && cliente(d.idCliente)) {
            sockets[String(d.idCliente)] = socket;
            socket.idCliente = String(d.idCliente);
            socket.emit('respUpdateSocketCliente', 'true');
        } else {
            socket.emit('respUpdateSocketCliente', 'false');
        }
    });
    socket.on('getSolicitarServicioConductor', function (dato) {
        var ss = json(dato);
        if (ss && conductor(ss.idConductor) && cliente(ss.idCliente)) {
            solicitudes[ss.idConductor] = {ss: ss, idCliente: String(ss.idCliente), estado: 4};
        }
    });
    socket.on('avisoAbortarSolicitud', function (dato) {
        var d = json(dato);
        var s = d && solicitudes[d.idConductor];
        if (s && s.idCliente === socket.idCliente) {
            delete solicitudes[d.idConductor];
        }
    });
    socket.on('disconnect', function () {
        if (sockets[socket.idCliente] === socket) {
            delete sockets[socket.idCliente];
        }
    });
});

reset();
server.listen(PORT, function () {
    console.log('stub server on port ' + PORT);
});
