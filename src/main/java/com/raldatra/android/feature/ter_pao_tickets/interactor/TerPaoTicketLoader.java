package com.raldatra.android.feature.ter_pao_tickets.interactor;

import com.raldatra.android.feature.ter_pao_tickets.domain.TerPaoTicket;
import com.raldatra.android.feature.ter_pao_tickets.mapper.TerPaoTicketMapper;
import com.google.gson.Gson;

import java.io.Reader;
import java.util.concurrent.Callable;

import rx.Single;

public class TerPaoTicketLoader {

    private final TerPaoTicketMapper mapper;
    private final Reader reader;
    private final Gson gson;

    public TerPaoTicketLoader(TerPaoTicketMapper mapper, Reader reader, Gson gson) {
        this.mapper = mapper;
        this.reader = reader;
        this.gson = gson;
    }

    private TerPaoTicket buildTicket() {
        // Every subscription reads from the same Reader instance, which the first parse consumes.
        return mapper.toDomain(gson.fromJson(reader, TerPaoTicketDto.class));
    }

    public Single<TerPaoTicket> load() {
        return Single.fromCallable(new Callable<TerPaoTicket>() {
            @Override
            public TerPaoTicket call() {
                return buildTicket();
            }
        });
    }
}
